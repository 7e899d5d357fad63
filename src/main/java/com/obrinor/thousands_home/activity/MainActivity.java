/*
 * Hosts the app's web front end in a WebView and gives the page's script a bridge object named
 * "jsInterface" that calls native features: photo capture or gallery pick, WeChat mini-program
 * launch, login and payment, Alipay, dialing, push ID, notification settings and image saving.
 * Photos flow from uploadImgToH5 through a chooser dialog to useCamera or getPhonePhoto, then back
 * through onActivityResult, where the image is Base64-encoded and passed to the page's
 * imageCallBack function. After each page load the privacy-consent flag decides whether push
 * starts at once or only after the user agrees. Lifecycle callbacks keep a static isActive flag to
 * spot moves between foreground and background, and the back key walks the web history before
 * asking to quit.
 */
package com.obrinor.thousands_home.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.hutool.core.util.URLUtil;
import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obrinor.thousands_home.R;
import com.obrinor.thousands_home.ali.alipay.PayResult;
import com.obrinor.thousands_home.pref.UserInfoPref;
import com.obrinor.thousands_home.utils.AESUtils;
import com.obrinor.thousands_home.utils.DialogUtil;
import com.obrinor.thousands_home.utils.DownloadPhotoUtil;
import com.obrinor.thousands_home.utils.GetPhotoDialog;
import com.obrinor.thousands_home.utils.ImageUtil;
import com.obrinor.thousands_home.utils.NotificationsUtils;
import com.obrinor.thousands_home.utils.PermissionsChecker;
import com.obrinor.thousands_home.utils.WebViewUtilNoCach;
import com.obrinor.thousands_home.utils.dialog.PrivacyPolicyDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AbstractBaseActivity {
    private WebView web;
      /**
       * Address loaded into the WebView once, from initData through WebViewUtilNoCach.loadWeb.
       */
      private final String  url="http://rental-server.example:6060/app";
    /**
     * Assigned in onCreate and later used by uploadImgToH5 to check and request storage and camera
     * permissions.
     */
    private static PermissionsChecker checker;
    /**
     * Static, so it is shared by every instance of this activity; onResume sets it to true, and
     * onStop sets it to false once no foreground process of this package is found.
     */
    public static boolean isActive = false;
    /**
     * Set only when the user confirms the exit dialog in onKeyDown, so the following onStop skips
     * the "in background" toast.
     */
    private boolean isExitApp;
    /**
     * These request codes are passed to startActivityForResult and matched again in
     * onActivityResult to tell a camera result from a gallery result.
     */
    public static int REQUEST_CAMERA = 1;//请求拍照
    public static int IMAGE_REQUEST_CODE = 2;//请求相册
    /**
     * Set in useCamera before the camera starts and read in onActivityResult after it returns;
     * onSaveInstanceState keeps it across recreation.
     */
    private File file;//拍照后的图片文件
    /**
     * Filled from the MediaStore DATA column of the picked image, then decoded in
     * onActivityResult.
     */
    private String paths;//相册图片路径
    private String bitmapToBase64;
    /**
     * Rebuilt on each getMiniProgramPath call; it is a field because the return statement after
     * the try block reads it.
     */
    private StringBuffer stringBuffer;

    //支付宝支付操作
    private static final int SDK_PAY_FLAG = 1;

    //支付宝商户配置
    public static final String RSA_PRIVATE = "";
    public static final String SELLER = "";

    /**
     * Created once; the null check keeps repeated onPageFinished calls from building a second
     * consent dialog.
     */
    private PrivacyPolicyDialog policyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //界面在拍照期间被重建时恢复拍照文件
        if (savedInstanceState != null) {
            // The camera activity may run long enough for this activity to be destroyed, so the
            // target file is taken back from the saved state.
            file = (File) savedInstanceState.getSerializable("file");
        }
        // initView must run first because initData uses the WebView it looks up.
        initView();
        initData();


        //动态申请权限
        checker = new PermissionsChecker(this);

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the photo target can travel in the Bundle and be read again in
        // onCreate.
        outState.putSerializable("file", file);
    }

    private void initView() {
        //初始化控件
        web = findViewById(R.id.web);
    }

    private void initData() {
        // Registered before the first load, because an added interface object becomes visible to
        // script only on the next page load.
        web.addJavascriptInterface(new jsInterface(), "jsInterface");  //注册JavaScript接口
        WebViewUtilNoCach.loadWeb(web,url);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // Runs after every finished load, including later navigations, so the consent check
            // and the push setup are repeated each time.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //页面加载结束,判断隐私协议再去初始化极光
                userPrivacyPolicy();
            }
        });

        // The chrome client only forwards alerts to the default handling.
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    //查看用户的隐私协议 这里展示隐私协议框
    private void userPrivacyPolicy() {
        // The stored flag stays true until the user agrees; only then does onAgreeClick save
        // false.
        if (UserInfoPref.getInstance(this).getIsFirstPrivacyPolicy()) {
            //如果是首次登陆 或者没有同意隐私政策
            if (policyDialog == null) {
                // Cancel ends the process, so the app cannot be used without consent; agree stores
                // consent and starts push right away.
                policyDialog = new PrivacyPolicyDialog(this, new PrivacyPolicyDialog.onPrivacyPolicyDialog() {
                    @Override
                    public void onCancelClick() {
                        try {
                            System.exit(0);
                            android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAgreeClick() {
                        //保存并已同意隐私协议
                        UserInfoPref.getInstance(MainActivity.this).saveIsFirstPrivacyPolicy(false);
                        //初始化极光
                        initJPush();

                    }
                });
                policyDialog.show();
            }

        } else {
            //已同意
            initJPush();
        }
    }

    // 初始化推送功能
    private void initJPush() {
        // Auto wakeup is turned off before init so the setting is in place when the push SDK
        // starts.
        JCollectionAuth.enableAutoWakeup(this, false);
        JPushInterface.setDebugMode(false); // 关闭调试日志
        JPushInterface.init(HomeApplication.getContext());
    }

    /**
     * On devices whose manufacturer string is exactly HUAWEI or HONOR, the mini-program request is
     * sent and WeChat's launcher activity is then opened explicitly in a new task; on other
     * devices only the request is sent.
     */
    private void jumpToWx(String userName, String idcardNo, String tel, String businessId) {
        Intent intent = new Intent();
        try {
            //华为手机
            if (Build.MANUFACTURER.equals("HUAWEI") || Build.MANUFACTURER.equals("HONOR")) {
                jumpToWxMiniProgram(userName, idcardNo, tel, businessId);
                //再打开微信主界面
                intent.setAction(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cn);
                startActivity(intent);
            } else {
                //跳转到微信小程序
                jumpToWxMiniProgram(userName, idcardNo, tel, businessId);
            }
        } catch (ActivityNotFoundException anf) {
            // Reached when startActivity finds no activity for the WeChat launcher component.
            Toast.makeText(MainActivity.this, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the signed query path and sends it to WeChat as a mini-program launch request through
     * an API object created for the app id.
     */
    private void jumpToWxMiniProgram(String userName, String idcardNo, String tel, String businessId) {
        String path = getMiniProgramPath(userName, idcardNo, tel, businessId);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        //小程序原始id
        req.userName = "WX_MINI_PROGRAM_ID";
        //此处需要注意path需要urlencode后的字串
        req.path = path;
        // In the WeChat SDK, 0 is the constant for the released build of the mini-program.
        req.miniprogramType = 0;//可选打开 开发版，体验版和正式版
        api.sendReq(req);

    }

    /**
     * 获取小程序地址
     */
    private String getMiniProgramPath(String userName, String idcardNo, String tel, String businessId) {
        // Builds two layers: the user fields go into dataMap, which is turned into JSON and
        // AES-encrypted into "data"; then appId, ctime and data are turned into JSON and signed.
        // The result is "/pages/index/index?appId=...&ctime=...&data=...&sign=...".
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("appId", "WX_APP_ID");
        // Milliseconds since the epoch, stored as a Long; String.valueOf later turns it into plain
        // digits in the query.
        signMap.put("ctime", System.currentTimeMillis()); //时间戳
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("userName", userName); //用户名
        dataMap.put("idcardNo", idcardNo); //身份证号
        dataMap.put("tel", tel); //手机号
        dataMap.put("businessId", businessId); //流程id
        dataMap.put("callBackUrl", "http://203.0.113.10/house/a/sys/user/txCallBack"); //回调地址
        try {
            //json转成字符串
            String dataStr = JSON.toJSONString(dataMap);
            String data = AESUtils.encrypt(dataStr);
            //加密数据
            signMap.put("data", data); //传参数据
            String signStr = JSON.toJSONString(signMap);
            // The sign value is computed before it is put in signMap, so the signature covers only
            // appId, ctime and data.
            String sign = AESUtils.sign(signStr);
            //签名数据
            signMap.put("sign", sign); //签名数据
            stringBuffer = new StringBuffer();
            // Each value is URL-encoded so characters such as '+', '=', '/' or '&' in the
            // encrypted or signed text cannot split the query.
            stringBuffer.append("appId=" + URLUtil.encode(String.valueOf(signMap.get("appId"))) + "&");
            stringBuffer.append("ctime=" + URLUtil.encode(String.valueOf(signMap.get("ctime"))) + "&");
            stringBuffer.append("data=" + URLUtil.encode(String.valueOf(signMap.get("data"))) + "&");
            stringBuffer.append("sign=" + URLUtil.encode(String.valueOf(signMap.get("sign"))));
            System.out.println("跳转地址：\n" + "/pages/index/index?" + stringBuffer.toString());
            Log.e("Main2Activity", "--------\n" + stringBuffer.toString());
        } catch (Exception e) {
        }
        // Read after the try block, so a failure inside it is swallowed and the path is still
        // built from whatever the buffer holds.
        return "/pages/index/index?" + stringBuffer.toString();
    }


    /**
     * Called from the page through the bridge. Both branches open the same take-photo or
     * pick-photo chooser; when permissions are missing they are requested first, and
     * onRequestPermissionsResult opens another chooser once all are granted.
     */
    private void uploadImgToH5() {
        if (!checker.lacksPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            GetPhotoDialog getPhotoDialog = new GetPhotoDialog(this, this);
            getPhotoDialog.show();
            getPhotoDialog.setMethod(new GetPhotoDialog.dialogInterface() {
                @Override
                public void takePhoto() {
                    applyWritePermission();
                }

                @Override
                public void getPhoto() {
                    getPhonePhoto();
                }
            });

        } else {
            // The request runs asynchronously; its result arrives later in
            // onRequestPermissionsResult, not before the next line.
            checker.requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

            GetPhotoDialog getPhotoDialog = new GetPhotoDialog(this, this);
            getPhotoDialog.show();
            getPhotoDialog.setMethod(new GetPhotoDialog.dialogInterface() {
                @Override
                public void takePhoto() {
                    applyWritePermission();
                }

                @Override
                public void getPhoto() {
                    getPhonePhoto();
                }
            });
        }


    }


    private void imageCallBack(String bitmapBase64) {
        // Calls the page's global imageCallBack function, with the Base64 text placed inside
        // single quotes as a JavaScript string literal.
        web.loadUrl("javascript:imageCallBack('" + bitmapBase64 + "')");

    }


    public class jsInterface {
        @JavascriptInterface
        public void uploadImage() {
            uploadImgToH5();
        }

        /**
         * Only whether each personal field is empty is logged; the values themselves go straight
         * to jumpToWx.
         */
        @JavascriptInterface
        public void jumpToMiniProgram(String userName, String idcardNo, String tel, String businessId) {
            //姓名、身份证号、手机号不写入日志
            Log.e("TAG", "jumpToMiniProgram: userName empty=" + TextUtils.isEmpty(userName));
            Log.e("TAG", "jumpToMiniProgram: idcardNo empty=" + TextUtils.isEmpty(idcardNo));
            Log.e("TAG", "jumpToMiniProgram: tel empty=" + TextUtils.isEmpty(tel));
            Log.e("TAG", "jumpToMiniProgram: " + businessId);
            jumpToWx(userName, idcardNo, tel, businessId);
        }


        @JavascriptInterface
        public void showMessage(String str) {
            // The empty-string prefix turns a null argument into the text "null" rather than
            // failing.
            Toast.makeText(MainActivity.this, "" + str, Toast.LENGTH_SHORT).show();
        }

        /**
         * Ends the process at once, without the confirmation used by the back key.
         */
        @JavascriptInterface
        public void exitApplication() {

            System.exit(0);
        }

        @JavascriptInterface
        public void wxLogin() {

            wechatLogin();
        }

        /**
         * The seven payment fields from the page are passed unchanged to wechatPay.
         */
        @JavascriptInterface
        public void wxPay(String appid, String partnerid, String prepayid, String noncestr, String timeStamp, String packageValue, String sign) {
            wechatPay(appid, partnerid, prepayid, noncestr, timeStamp, packageValue, sign);
        }

        @JavascriptInterface
        public void AliPay(String orderInfo) {
            openAliPay(orderInfo);
        }

        /**
         * 拨打电话
         */
        @JavascriptInterface
        public void callPhone(String callKey) {

            // ACTION_DIAL only opens the dialer with the number filled in; the user must still
            // place the call, so no call permission is needed.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + callKey));
            startActivity(callIntent);
        }

        /**
         * 获取极光推送ID
         */
        @JavascriptInterface
        public String getJPushRegistrationID() {
            // The ID is returned as a string straight to the calling script.
            return JPushInterface.getRegistrationID(HomeApplication.getContext());
        }

        /**
         * 去检查手机推送开关
         */
        @JavascriptInterface
        public void checkNotificationsPermission() {
            // A dialog appears only when notifications are off; confirm opens the system settings
            // through NotificationsUtils, and cancel does nothing.
            if (!NotificationsUtils.isNotificationEnabled(MainActivity.this)) {
                DialogUtil.showSelectDialog(MainActivity.this, "当前暂未开启消息通知,可能会错过重要消息", "去开启", new DialogUtil.DialogClickListener() {
                    @Override
                    public void confirm() {
                        NotificationsUtils.openPush(MainActivity.this);
                    }

                    @Override
                    public void cancel() {

                    }
                });

            }

        }

        /**
         * 保存 Base64(图片格式转成字符串)
         */
        @JavascriptInterface
        public void saveImageToMedia(String base64) {
            //根据 base64位的url成bitmap
            Bitmap bitmap= ImageUtil.urlToBitMap(base64);
            //将bitmap转成图片保存于相册中
            DownloadPhotoUtil.requestPermission(MainActivity.this, bitmap);

        }


    }

    /**
     * 微信授权登录配置
     */
    private void wechatLogin() {
        // The app id is registered on the API object before the auth request is sent. The state
        // value is sent with the request and comes back in the SDK's auth response, which is
        // delivered elsewhere and not to this method.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("WX_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";//固定式
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);

    }

    //微信支付调用
    private void wechatPay(String appid, String partnerid, String prepayid, String noncestr, String timeStamp, String packageValue, String sign) {
        // The app id registered here comes from the page, not from a constant, so the page decides
        // which WeChat app handles the payment.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        //往微信商户号平台申请的商户appid
        msgApi.registerApp(appid);
        PayReq request = new PayReq();
        request.appId = appid;//该参数由h5代码中wechatPay函数形参传递
        request.partnerId = partnerid;//该参数由h5代码中wechatPay函数形参传递
        request.prepayId = prepayid;//该参数由h5代码中wechatPay函数形参传递
        request.nonceStr = noncestr;//该参数由h5代码中wechatPay函数形参传递
        request.timeStamp = timeStamp;//该参数由h5代码中wechatPay函数形参传递
        // No field is checked or changed here; the request carries exactly what the page supplied.
        request.packageValue = packageValue;
        request.sign = sign;//该参数由h5代码中wechatPay函数形参传递
        msgApi.sendReq(request);

    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and posts its
     * raw result string to mHandler.
     */
    private void openAliPay(final String orderInfo) {
        /*
         * orderInfo的获取必须来自服务端
         */
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask task = new PayTask(MainActivity.this);
                // The true argument tells the SDK to show its own loading indicator while it
                // works.
                String result = task.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The message carries SDK_PAY_FLAG in what and the result string in obj, which is
                // what handleMessage expects.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付宝支付结果处理
     */
    private Handler mHandler = new Handler() {
        // The handler is built while the activity is constructed on the main thread, so it binds
        // to the main looper and handleMessage runs there.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string from PayTask into a result text and a status
                    // code.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。
                     同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 检查是否有读写权限，有权限则拍照，没权限则申请
     */
    public void applyWritePermission() {
        // Only the storage write permission is checked here. Below Android M, permissions are
        // granted at install, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                useCamera();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            useCamera();
        }

    }

    /**
     * 调用手机相机，启动拍照界面，参数是拍摄的照片得保存到哪里去
     */
    private void useCamera() {
        // Asks a camera app to write the full-size photo to a file URI instead of returning only a
        // thumbnail.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Named by the current time in milliseconds under the external storage root, for example
        // image/1234567890123.jpg, so each shot gets a new file.
        file = new File(Environment.getExternalStorageDirectory().
                getAbsolutePath() + "/image/", System.currentTimeMillis() + ".jpg");
        // Creates the image folder if missing; the camera app cannot create it itself.
        file.getParentFile().mkdirs();

        // The authority string must match the FileProvider declared for the app, or a path outside
        // its configured roots throws.
        Uri uri = FileProvider.getUriForFile(MainActivity.this,
                "com.obrinor.thousands_home.fileprovider", file);


        // The read grant lets the receiving camera app open the content URI this app owns.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        // The result comes back to onActivityResult under REQUEST_CAMERA, and the file field tells
        // where the photo was written.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 打开相册
     */
    private void getPhonePhoto() {
        // The picked image comes back as a content URI in onActivityResult under
        // IMAGE_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }

    /**
     * 对权限申请结果进行处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for PermissionsChecker's own request code are handled; when every
        // permission was granted, the chooser is shown again so the user can go on.
        if (requestCode == PermissionsChecker.PERMISSION_REQUEST_CODE) {
            if (PermissionsChecker.hasAllPermissionsGranted(grantResults)) {

                GetPhotoDialog getPhotoDialog = new GetPhotoDialog(this, this);
                getPhotoDialog.show();
                getPhotoDialog.setMethod(new GetPhotoDialog.dialogInterface() {
                    @Override
                    public void takePhoto() {
                        applyWritePermission();
                    }

                    @Override
                    public void getPhoto() {
                        getPhonePhoto();
                    }
                });

            }
        }
    }

    /**
     * 根据请求码确定操作的内容，根据返回码确定返回成功还是失败
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The two checks use different request codes, so at most one branch runs per result; a
        // cancelled picker or camera gives a result code other than RESULT_OK and nothing happens.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) { //拍照

            // Reads from the file field, which onCreate takes back from saved state if the
            // activity was recreated while the camera was open.
            Bitmap bitmap = ImageUtil.getimage(file.getAbsolutePath());

            bitmapToBase64 = ImageUtil.bitmapToBase64(bitmap);
            Log.e("TAG", "拍照base64: " + bitmapToBase64);
            //将base64给H5回掉
            imageCallBack(bitmapToBase64);

            Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent2.setData(uri);
            sendBroadcast(intent2);
        }
        if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK) { //相册
            try {
                //读取相册缩放图片
                Uri uri = data.getData(); //获得图片的uri

                String[] proj = {MediaStore.Images.Media.DATA};
                ContentResolver resolver = getContentResolver();
                // Turns the content URI into a file system path by asking for the DATA column.
                Cursor cursor = resolver.query(uri, proj, null, null, null);
                try {
                    cursor.moveToFirst();
                    paths = cursor.getString(cursor.getColumnIndex(proj[0]));
                    Log.e("TAG", "相册paths: " + paths);
                } finally {
                    // Closed in finally so the cursor is released even if reading the column
                    // throws.
                    cursor.close();
                }

                Bitmap getBitmap = ImageUtil.getimage(paths);
                bitmapToBase64 = ImageUtil.bitmapToBase64(getBitmap);
                //将base64给H5回掉
                imageCallBack(bitmapToBase64);
                Log.e("TAG", "相册base64: " + bitmapToBase64);


            } catch (Exception e) {
                // Any failure here is only printed, so the page gets no callback for that pick.
                e.printStackTrace();
            }
        }
    }


    /**
     * isActive is false only after onStop saw the app leave the foreground, so this branch marks a
     * return from the background, not every resume.
     */
    @Override
    protected void onResume() {
        //获得静态变量 isActive
        if (!isActive) {
            //isActive 等于 false 时，
            //可以认为app 从后台切换到了前台
            isActive = true;
            Log.i("ACTIVITY", "程序从后台唤醒");
        }
        super.onResume();

    }

    @Override
    protected void onStop() {
        //判断 app 是否处于后台 ， 若进入后台则提示

        if (!isAppOnForeground()) {
            // Cleared so the next onResume logs the return to the foreground.
            isActive = false;
            Log.i("ACTIVITY", "程序进入后台");
            // Skipped after a confirmed exit, so quitting does not show the background toast.
            if (!isExitApp) {
                Toast toast = Toast.makeText(this, "瑾家社区已进入后台程序", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }
        super.onStop();
    }

    /**
     * Scans the running processes for one whose name equals the package name and whose importance
     * is IMPORTANCE_FOREGROUND; other processes of the app are not counted.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null list is treated as not in the foreground.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    /**
     * Back first steps through the web history; other keys go to the default handling; back at the
     * first page opens an exit confirmation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //系统自带后退
        if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
            web.goBack();
            // 网页后退
            return true;
        }

        //其他按键交给系统处理
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        //直接点返回
        DialogUtil.showSelectDialog(this, "确认退出程序?", new DialogUtil.DialogClickListener() {
            @Override
            public void confirm() {
                // The flag is set before finish so the onStop that follows knows the exit was
                // chosen.
                isExitApp = true;
                finish();
            }

            @Override
            public void cancel() {

            }
        });

        // The back event is consumed, so the activity closes only through confirm and not by the
        // default back handling.
        return true;
    }


}
