package com.obrinor.thousands_home.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 界面基类
 */
public abstract class AbstractBaseActivity extends AppCompatActivity {
}
