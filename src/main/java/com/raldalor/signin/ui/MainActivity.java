/*
 * Drives a serial ID card reader. A button press opens the UART, shows the SAM number and starts a
 * worker thread that polls for cards and copies each read into public fields. The worker then
 * posts a message, and the main-thread handler turns those fields into the info text and the
 * photo. Pressing the button again stops the loop, joins the worker, drops any queued updates,
 * closes the port and clears the views. onResume drives three GPIO lines high and onPause drives
 * them low, so the reader is powered only while the activity is in the foreground.
 */
package com.raldalor.signin.ui;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.zyapi.CommonApi;

import androidx.appcompat.app.AppCompatActivity;

import com.boyadianzi.byyj_crtvcmvuart.CrtvCmvUart;
import com.raldalor.signin.R;

public class MainActivity extends AppCompatActivity{
    CommonApi mCommonApi;
    MediaPlayer player;
    private CrtvCmvUart SDK;
    private TextView m_Info, m_Sam;
    public Button btnOpen;
    private ImageView img;
    public Bitmap bmp;
    /**
     * Card kind from the last good read: 1 resident ID, 2 Hong Kong/Macau/Taiwan residence permit,
     * 3 foreign permanent residence. It picks the text layout in ShowCardInfo.
     */
    public int iKind;
    /**
     * The worker writes these and ShowCardInfo reads them. A read refreshes only the fields for
     * its own card kind, so for example Folk keeps its value from an earlier resident ID while a
     * kind 2 card is shown.
     */
    public String Name = "", Sex = "", Folk = "", Birthday = "", Address = "", ID = "",
            Issue = "", Begin = "", End = "", Count = "",
            EnglishName = "", AreaCode = "", Version = "", Kind = "", Uid = "", Icid = "", sFp = "";
    public String SerialName = "";
    /**
     * -1 while the port is closed; otherwise it holds what BYYJ_OpenUart returned.
     */
    public int handle = -1;
    /**
     * 1 while the port is open and polling runs; EventOpen uses it to decide whether to open or to
     * close.
     */
    public int iopen = 0;
    /**
     * True while the worker should keep polling. It is volatile so the worker sees the false
     * written by the main thread.
     */
    public volatile boolean th_Exit = false;
    String port1 = "/dev/ttyMT3";
    public Thread work;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SDK = new CrtvCmvUart();
        m_Info = findViewById(R.id.m_Info);
        m_Sam = findViewById(R.id.lbl_Sam);
        img = findViewById(R.id.img);
        btnOpen = findViewById(R.id.btnOpen);

        // Created once and released in onDestroy; the worker plays it on each successful read.
        player = MediaPlayer.create(this, R.raw.success);
    }
    @Override
    protected void onResume() {
        // Powers the reader before the activity is shown.
        openGPIO();
        super.onResume();
    }

    public void openGPIO(){
        // A new CommonApi is made on each resume, and closeGPIO uses the instance from the latest
        // openGPIO, so onPause depends on onResume having run first.
        mCommonApi = new CommonApi();

        // Each pin gets the same steps in this order: mode 0, direction 1 (output), then output 1
        // (high).
        int mode = 0;
        int pin = 53;
        int dir = 1;
        int out = 1;
        int result;
        int status=0;
        mCommonApi.setGpioMode(pin, mode);
        mCommonApi.setGpioDir(pin, dir);//1输出0输入
        result = mCommonApi.setGpioOut(pin, out);
        status=result;

        pin = 83;
        dir = 1;//1输出0输入
        out = 1;
        mCommonApi.setGpioMode(pin, mode);
        mCommonApi.setGpioDir(pin, dir);
        result = mCommonApi.setGpioOut(pin, out);//1开打印机电源

        pin = 68;
        dir = 1;//1输出0输入
        out = 1;
        mCommonApi.setGpioMode(pin, mode);
        mCommonApi.setGpioDir(pin, dir);
        result = mCommonApi.setGpioOut(pin, out);

        // only the ID card module (pin 53) result is reported
        if(status != 0 ){
            Toast.makeText(this,"身份证模块初始化失败", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onPause() {
        // Powers the lines down when the activity leaves the foreground.
        closeGPIO();
        super.onPause();
    }

    public void closeGPIO(){
        // Drives pins 53, 83 and 68 low in the same order that openGPIO drove them high.
        int pin = 53; //身份证电源
        int mode = 0;
        int dir = 1;//1输出0输入
        int out = 0;
        mCommonApi.setGpioMode(pin, mode);
        mCommonApi.setGpioDir(pin, dir);
        mCommonApi.setGpioOut(pin, out);//P53先关闭身份证模块

        pin = 83; //打印机电源
        mode = 0;
        dir = 1;//1输出0输入
        out = 0;
        mCommonApi.setGpioMode(pin, mode);
        mCommonApi.setGpioDir(pin, dir);
        mCommonApi.setGpioOut(pin, out);

        pin = 68;
        mCommonApi.setGpioMode(pin, mode);
        mCommonApi.setGpioDir(pin, dir);
        mCommonApi.setGpioOut(pin, out);
    }

    @Override
    protected void onDestroy() {
        // Stops polling and closes the port if it still runs, and frees the sound.
        if (iopen == 1) EventOpen(null);
        player.release();
        super.onDestroy();
    }


    /***
     * 其他事件
     */
    public void EvenExit(View v) {
        // btnExit
        try {
            // Ends the process at once, so lifecycle callbacks such as onPause and onDestroy do
            // not run.
            System.exit(0);
        } catch (Exception e) {
        }
    }

    /**
     * Toggles polling on and off. onDestroy also calls it with a null view, which the method never
     * reads.
     */
    public void EventOpen(View v) {
        //btnOpen
        if (SDK != null) {
            if (iopen == 0) {
                // -2 means a device error and -1 means the port could not open. Any other value
                // counts as a handle and success.
                handle = SDK.BYYJ_OpenUart(port1, 115200);
                switch (handle) {
                    case -2:
                        Toast.makeText(this, "设备错误...", Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        Toast.makeText(this, "串口打开错误", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        iopen = 1;
                        // 读取SAM
                        String sSAM = SDK.BYYJ_GetSAM();
                        // The SAM number is read once per open, before polling starts.
                        m_Sam.setText("SAM号 " + sSAM);

                        // Set before start so the worker's first loop check passes.
                        th_Exit = true;
                        work = new WorkThread();
                        work.start();
                        btnOpen.setText("暂停读卡");
                        break;
                }

            } else {
                iopen = 0;
                // Stops the loop and waits for the worker to finish its current read before the
                // port is closed; updates it already queued are dropped before the views are cleared.
                th_Exit = false;
                try {
                    work.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Only what 0 is removed, which is the only message the worker sends.
                handler.removeMessages(0);
                SDK.BYYJ_CloseUart();
                handle = -1;
                btnOpen.setText("轮询读卡");
                img.setImageBitmap(null);
                m_Info.setText("");
                m_Sam.setText("");
            }
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so it handles messages there.
     * Codes 0 and 1 both show the card; 2 clears the photo and shows Uid.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ShowCardInfo();
                    break;
                case 1:
                    ShowCardInfo();
                    break;
                case 2:
                    img.setImageBitmap(null);
                    m_Info.setText(Uid);
                    break;
                default:

                    break;
            }
        }

    };

    /**
     * Runs after every poll, including failed reads, so the last good card stays on screen. For
     * example a failed read leaves bmp and the fields as they were. An iKind outside 1 to 3
     * updates the photo but leaves the text unchanged.
     */
    public void ShowCardInfo() {

        img.setImageBitmap(bmp);
        switch (iKind) {
            case 1: //身份证
                m_Info.setText(" 姓名：" + Name + "\r\n 性别：" + Sex + "\r\n 民族：" + Folk + "\r\n 出生：" + Birthday + "\r\n 身份证号码：" + ID + "\r\n 有效期限："
                        + Begin + "-" + End + "\r\n 住址：" + Address + "\r\n 签发机关：" + Issue + "\r\n " + Kind + "\r\n" + sFp+Uid);
                break;
            case 2://港澳台居住证
                m_Info.setText(Name + "\r\n" + Sex + "\r\n" + Folk + "\r\n"
                        + Birthday + "\r\n" + Address + "\r\n" +
                        ID + "\r\n" + Issue + "\r\n" +
                        Begin + "-" + End + "\r\n" +
                        Count + "\r\n" + Kind + "\r\n" + sFp);
                break;
            case 3://外国人永久居留证
                m_Info.setText(Name + "\r\n" + Sex + "\r\n" + Folk + "\r\n" +
                        Birthday + "\r\n" + Address + "\r\n" +
                        ID + "\r\n" + Issue + "\r\n" +
                        Begin + "-" + End + "\r\n" +
                        EnglishName + "\r\n" + AreaCode + "\r\n" + Version + "\r\n" + Kind + "\r\n" + sFp);
                break;
        }
    }

    /**
     * An inner class so it can use the activity's SDK, player, handler and card fields directly.
     */
    private class WorkThread extends Thread {

        /**
         * Returns the reader's code. Fields are refreshed only when the code is 1, so any other
         * code leaves the previous card's data in place.
         */
        public int ThreadReadCard(int iType) {
            int iRet = SDK.BYYJ_RunReader(iType);
            Log.e("读卡","读卡返回："+iRet);

            if (iRet == 1) {
                // Plays the success sound from the worker thread, before the card fields are
                // fetched.
                player.start();
                /**
                 * 获取图像
                 * 返回压缩图像解码后的位图
                 */
                bmp = SDK.BYYJ_GetPhoto();

                /**
                 * 持卡人姓名。
                 * 返回持卡人姓名
                 */
                Name = SDK.BYYJ_GetName();
                /**
                 * 持卡人性别。
                 * 返回持卡人性别
                 */
                Sex = SDK.BYYJ_GetSex();
                /**
                 * 出生日期。
                 * 返回持卡人出生日期
                 */
                Birthday = SDK.BYYJ_GetBirthday();
                /**
                 * 住址。
                 * 返回持卡人住址
                 */
                Address = SDK.BYYJ_GetAddress();
                /**
                 * 公民身份号码。
                 * 返回持卡人身份证号
                 */
                ID = SDK.BYYJ_GetID();
                /**
                 * 签发机关。
                 * 返回签发机关
                 */
                Issue = SDK.BYYJ_GetIssue();
                /**
                 * 证件有效期限开始日期。
                 * 返回有效期限起始日期
                 */
                Begin = SDK.BYYJ_GetDateBegin();
                /**
                 * 证件有效期限结束日期。
                 * 返回有效期限截止日期
                 */
                End = SDK.BYYJ_GetDateEnd();
                /**
                 * 获取证件类型
                 * 1：一代居民二代身份证
                 * 2：港澳台居住证
                 * 3：外国人永久居留证
                 * 其他：未知类型
                 */
                iKind = SDK.BYYJ_GetKind();
                // Fingerprint data is fetched only for a non-zero type. A string of 10 or more
                // characters is cut to its first 10 with a label added; a shorter one is kept as
                // returned.
                if(iType!=0){// 指纹
                    sFp = SDK.BYYJ_GetFp();
                    if (sFp.length() >= 10) {
                        sFp = "指纹数据 " + sFp.substring(0, 10);
                    }
                }

                // Fetches only the fields that exist for this card kind.
                switch (iKind) {
                    case 1://一代居民二代身份证
                        // 民族
                        Folk = SDK.BYYJ_GetFolk();
                        Kind = "证件类型 身份证";
                        break;
                    case 2://港澳台居住证
                        // 获取证件签发次数
                        Count = "签发次数 " + SDK.BYYJ_GetCount();
                        int iSubKind = SDK.BYYJ_GetSubKind();
                        // A sub-kind outside 1 to 3 leaves Kind as it was set by an earlier read.
                        switch (iSubKind) {
                            case 1:
                                Kind = "证件类型 香港";
                                break;
                            case 2:
                                Kind = "证件类型 澳门";
                                break;
                            case 3:
                                Kind = "证件类型 台湾";
                                break;
                        }

                        break;
                    case 3://外国人永久居留证
                        // 获取证件英文
                        EnglishName = "英文名称 " + SDK.BYYJ_GetEnglishName();
                        // 获取证件国家代码
                        AreaCode = "国籍代码 " + SDK.BYYJ_GetAreaCode() + "\r\n当次申请受理机构代码" + SDK.BYYJ_GetAgencyCode();
                        // 获取证件版本号
                        Version = "证件版本号 " + SDK.BYYJ_GetVersion();
                        Kind = "证件类型 外国人";
                        break;

                    // Any kind other than 1 to 3 is labelled unknown.
                    default:
                        //type not know
                        Kind = "未知";
                        break;
                }
            }
            return iRet;
        }

        @Override
        public void run() {
            // The flag is checked once per pass, so after it turns false the current read and
            // sleep still finish before the thread ends.
            while (th_Exit) {
                try {
                    // poll
                    ThreadReadCard(0);
                    // Posted after every poll, whatever the read returned, so the display is
                    // redrawn after each pass.
                    handler.sendEmptyMessage(0);
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    // An interrupt is logged and the loop keeps running while th_Exit is true.
                    e.printStackTrace();
                }
            }
        }
    }
}
