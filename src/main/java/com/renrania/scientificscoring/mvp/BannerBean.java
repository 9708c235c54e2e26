/*
 * Gson fills pic from each banner entry; getBanners delivers a list of these.
 */
package com.renrania.scientificscoring.mvp;

public class BannerBean {
    private String pic;

    public String getPic() {
        return pic;
    }
}
