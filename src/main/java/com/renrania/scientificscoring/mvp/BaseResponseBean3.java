/*
 * Gson reads result.user_list, each entry a SearchFaceBean with a user id and a score; either
 * level stays null when the JSON omits it.
 */
package com.renrania.scientificscoring.mvp;

import java.util.List;

/**
 * 搜索人脸的返回
 */
public class BaseResponseBean3 {
    private SearchResult result;

    public SearchResult getResult() {
        return result;
    }

    public static class SearchResult {
        private List<SearchFaceBean> user_list;

        public List<SearchFaceBean> getUser_list() {
            return user_list;
        }
    }
}
