/*
 * Base for the app's activities: each one registers itself with BaseApplication under its simple
 * class name during onCreate, so BaseApplication.exit can finish it, and gets short toasts,
 * optionally placed with a Gravity value.
 */
package com.renrania.scientificscoring;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseImplActivity extends AppCompatActivity {

    public abstract int getLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.addDestroyActivity(this, getClass().getSimpleName());
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message, int gravity) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
