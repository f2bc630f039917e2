package com.community.chat;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.community.other.GetDataFromServer;
import com.pelnoren.subtitle.BaiduTranslate;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyFileUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.QrCodeUtil;
import com.my.other.VideoUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

@TargetApi(28)
public class ChatMsgAdapter extends BaseAdapter {
    //voice msg to text map ,key:img name,value:text,coordinate with showVoiceTxtList
    private volatile ConcurrentHashMap<String, String> voiceTxtMap;
    //img names of the voice msgs whose text is shown
    private volatile CopyOnWriteArrayList<String> showVoiceTxtList;
    private EnshrinedDialog.EnshrineListener mEnshrineListener;
    private CommunityActivity mActivity;
    private String targetUsrPhone;
    private int screenWidth;
    private int navigationBarH;
    private String myPhone;
    private MyHandler myHandler;
    private float optionTxtSize;
    private float titleTxtSize;

    /**
     * Holds the adapter weakly so the conversion thread does not keep it alive; if it has been
     * collected the conversion is skipped.
     */
    private static class VoiceToTxtRunnable implements Runnable {
        private WeakReference<ChatMsgAdapter> reference;
        private ChatInfo info;

        VoiceToTxtRunnable(ChatInfo info, ChatMsgAdapter mChatMsgAdapter) {
            reference = new WeakReference<>(mChatMsgAdapter);
            this.info = info;
        }

        @Override
        public void run() {
            ChatMsgAdapter mChatMsgAdapter = reference.get();
            if (mChatMsgAdapter != null) {
                mChatMsgAdapter.voiceToTxt(info);
            }
        }
    }

    /**
     * Three paths: converted text exists (show it), no text yet and network available (placeholder
     * plus background conversion), or no network (toast only). Every path except the last marks
     * the message played, both in storage and on the ChatInfo.
     */
    private void clickVoiceToTxt(ChatInfo info) {
        try {
            // Text already converted and shown: a click only marks the voice message played; it
            // does not hide the text.
            if (showVoiceTxtList.contains(info.getImgName()) && voiceTxtMap.containsKey(info.getImgName())) {
                ChatInfoLocalHelper.setVoicePlayed(mActivity, myPhone, targetUsrPhone, info.getNum());
                info.setVoicePlayed(true);
                notifyDataSetChanged();
            } else if (!showVoiceTxtList.contains(info.getImgName()) && voiceTxtMap.containsKey(info.getImgName())) {
                //first set show flag
                showVoiceTxtList.add(info.getImgName());
                ChatInfoLocalHelper.setVoicePlayed(mActivity, myPhone, targetUsrPhone, info.getNum());
                info.setVoicePlayed(true);
                notifyDataSetChanged();
            } else if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                //first set show flag
                if (!showVoiceTxtList.contains(info.getImgName())) {
                    showVoiceTxtList.add(info.getImgName());
                }
                // The placeholder makes the row show text at once, and because the key now exists,
                // further clicks take the first two branches instead of starting another
                // conversion thread.
                voiceTxtMap.put(info.getImgName(), "···");//first set default text
                ChatInfoLocalHelper.setVoicePlayed(mActivity, myPhone, targetUsrPhone, info.getNum());
                info.setVoicePlayed(true);
                notifyDataSetChanged();

                // The conversion runs off the UI thread; the row was already refreshed with the
                // placeholder above.
                new Thread(new VoiceToTxtRunnable(info, this)).start();
            } else
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
        } catch (Exception e) {
        }
    }

    /**
     * Message 11 goes out before decoding, message 13 carries the decode result, and message 12 is
     * always sent from finally, even when decoding throws.
     */
    private void runScanQrCode(Bitmap bmp) {
        try {
            myHandler.sendEmptyMessage(11);

            Message msg = new Message();
            msg.what = 13;
            msg.obj = QrCodeUtil.syncDecodeQRCode(bmp);//decode QR Code
            myHandler.sendMessage(msg);

        } catch (Exception e) {
        } finally {
            myHandler.sendEmptyMessage(12);
        }
    }


    @TargetApi(Build.VERSION_CODES.Q)
    private void runFileDownload(String fileName, String fileUrl) {
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        File tempFile = null;
        File file = null;
        try {
            try {
                myHandler.sendEmptyMessage(11);

                HttpURLConnection con = (HttpURLConnection) new URL(fileUrl)
                        .openConnection();
                // 设置请求超时为5秒
                con.setConnectTimeout(5 * 1000);
                // 设置下载的路径
                String tempFileName = fileName + ".tmp";
                tempFile = fileInDir(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + tempFileName);
                file = fileInDir(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + fileName);
                // Removes leftovers from an earlier attempt so the rename below does not meet an
                // old file.
                tempFile.delete();
                file.delete();
                // 获取网络输入流
                is = con.getInputStream();
                // 创建文件输出流
                fos = new FileOutputStream(tempFile);
                // 创建缓冲区
                bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }

                tempFile.renameTo(file);

                // Before Android Q the copy goes straight to a folder on external storage; from Q
                // on it is inserted through MediaStore Downloads, which needs no storage path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/sampleapp/");
                    File file1 = fileInDir(fileDir, fileName);
                    MyFileUtil.copyfile(file, file1);

                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = "文件路径为：sampleapp/" + fileName;
                    myHandler.sendMessage(msg);

                } else {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                    Uri extrenalUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                    ContentResolver resolver = mActivity.getContentResolver();
                    Uri insertUri = resolver.insert(extrenalUri, values);
                    MyFileUtil.copyfile(mActivity, file, insertUri);

                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = "文件路径为：Download/" + fileName;
                    myHandler.sendMessage(msg);
                }

                // Only the shared copy is kept; the private files are removed once it is
                // published.
                tempFile.delete();
                file.delete();

            } catch (Exception e) {
                if (tempFile != null) {
                    try {
                        tempFile.delete();
                    } catch (Exception e1) {
                    }
                }
                if (file != null) {
                    try {
                        file.delete();
                    } catch (Exception e1) {
                    }
                }
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }

            myHandler.sendEmptyMessage(12);
        }
    }

    /**
     * Resolves name under baseDir and throws IOException if it escapes that directory. When
     * baseDir is null no check is made and the File is relative to the working directory.
     */
    private static File fileInDir(File baseDir, String name) throws IOException {
        File f = new File(baseDir, name);
        if (baseDir != null) {
            String base = baseDir.getCanonicalPath();
            // The canonical path must start with the base plus a separator, so a sibling such as
            // "Download2" cannot pass as inside "Download", and a name like "/../x" that resolves
            // outside is rejected. A name that resolves to the base itself also fails.
            if (!f.getCanonicalPath().startsWith(base + File.separator)) {
                throw new IOException("invalid file name: " + name);
            }
        }
        return f;
    }

    //save video to album
    private void runUsrDownload(String videoPath) {
        try {
            boolean r;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                r = VideoUtil.saveVideoAfterQ(mActivity, videoPath);
            } else {
                r = VideoUtil.saveVideoToAlbumBeforeQ(mActivity, videoPath);
            }

            Message msg1 = new Message();
            msg1.what = 4;
            if (r)
                msg1.obj = "保存成功";
            else
                msg1.obj = "保存失败";
            myHandler.sendMessage(msg1);

        } catch (Exception e) {
        }
    }

    //check allow share img
    private void runCheckAllowShare(String imgName) {
        try {
            String getImgUrl = "https://sampleapp.example/memory/check_allow_share?phone=" + myPhone + "&security=" +
                    MyAppSecurityUtil.createSecurityKey(myPhone) + "&img=" + imgName;
            String getImgResult = GetDataFromServer.getAesStringFromServer(getImgUrl);
            JSONObject mJO = (JSONObject) new JSONObject(getImgResult).get("imgInfo");

            String mStatus = mJO.getString("status");//"3300"
            if ("3300".equals(mStatus)) {
                //0: usr forbid share , 1 : allow , -1 : img deleted
                int flag = mJO.getInt("flag");
                if (flag == -1) {
                    Message msg1 = new Message();
                    msg1.what = 4;
                    msg1.obj = mActivity.getString(R.string.img_be_deleted);
                    myHandler.sendMessage(msg1);
                } else if (flag == 0) {
                    Message msg1 = new Message();
                    msg1.what = 4;
                    msg1.obj = mActivity.getString(R.string.hint_not_allow_share);
                    myHandler.sendMessage(msg1);
                } else if (flag == 1) {
                    Message msg1 = new Message();
                    // Sharing allowed: message 8 carries the image name back for the next step.
                    msg1.what = 8;
                    msg1.obj = imgName;
                    myHandler.sendMessage(msg1);
                }
            }

        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showEnshrinedHintDialog(CommunityActivity mActivity) {
        try {
            //screen width
            final int screenWidth = mActivity.screenWidth;
            final int navigationBarH = mActivity.navigationBarH;

            final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

            mView.setBackgroundResource(R.drawable.dialog_bg20);
            mView.setClickable(true);

            // With a 1080 px wide screen the icon is 86 px square (0.08 × 1080 = 86.4, truncated)
            // with a 129 px top margin.
            int iconL = (int) (screenWidth * 0.08F);
            View icon = mView.findViewById(R.id.dialog_show_options_icon);
            ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
            iconParams.width = iconL;
            iconParams.height = iconL;
            iconParams.topMargin = (int) (screenWidth * 0.12F);
            icon.setLayoutParams(iconParams);
            icon.setBackgroundResource(R.drawable.enshrined);
            icon.setAlpha(0.66F);
            icon.setVisibility(View.VISIBLE);

            //title txt view
            TextView titleTxt = (TextView) mView.findViewById(R.id.dialog_show_options_title);
            int conatainerMT = (int) (screenWidth * 0.0F);
            int containerMB = (int) (screenWidth * 0.15F);
            int titleTxtMW = (int) (screenWidth * 0.2F);
            ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) titleTxt.getLayoutParams();
            titleParams.setMargins(titleTxtMW, (int) (screenWidth * 0.05F), titleTxtMW, (int) (screenWidth * 0.01F));
            int titleTxtPW = (int) (screenWidth * 0.045F);
            int titleTxtPT = (int) (screenWidth * 0.03F);
            titleTxt.setPadding(titleTxtPW, 0, titleTxtPW, 0);
            titleTxt.setLayoutParams(titleParams);
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText("收藏成功");
            // Unit 0 is pixels, so the text scales with screen width rather than density: 0.035 ×
            // 1080 gives about 37.8 px.
            titleTxt.setTextSize(0, screenWidth * 0.035F);
            titleTxt.setTextColor(-7833771);
            titleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            LinearLayout conatainer = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) conatainer.getLayoutParams();
            containerParams.setMargins(0, conatainerMT, 0, containerMB);
            conatainer.setLayoutParams(containerParams);

            float optionTxtSize = screenWidth * 0.032F;
            int p = (int) (screenWidth * 0.045F);
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF666666);
            textView.setPadding(0, p, 0, p);
            textView.setTextSize(0, optionTxtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(params);
            textView.setText("点击“聊天页面>右上角更多>收藏”查看");
            conatainer.addView(textView);
            mView.setOnTouchListener(myVwTouchListener);
            textView.setOnTouchListener(myVwTouchListener);
            titleTxt.setOnTouchListener(myVwTouchListener);
            icon.setOnTouchListener(myVwTouchListener);

            mDialog.setContentView(mView);

            mDialog.setCanceledOnTouchOutside(true);//外部点击取消
            mDialog.setCancelable(true);
            mDialog.show();

            //set width ,bottom of screen
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // The dialog spans the full screen width and sits at the bottom.
            lp.width = (int) (screenWidth * 1.0F);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            //reset status bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.setStatusBarColor(Color.TRANSPARENT);

                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                    // A translucent navigation bar lets the window draw beneath it, so the bottom
                    // margin grows by its height: 162 + 126 = 288 px for a 1080 px screen and a
                    // 126 px bar.
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // The margins must be set again here; the earlier call above used only
                    // containerMB.
                    containerParams.setMargins(0, conatainerMT, 0, containerMB + navigationBarH);
                    conatainer.setLayoutParams(containerParams);
                } catch (Exception e) {
                }
            }
            w.setWindowAnimations(R.style.dialogWindowAnim3);

        } catch (Exception e) {
        }
    }


    public void setEnshrineListener(EnshrinedDialog.EnshrineListener mEnshrineListener) {
        this.mEnshrineListener = mEnshrineListener;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showTranslateDialog(ChatInfo info) {
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

        {
            TextView titleTxt = (TextView) mView.findViewById(R.id.dialog_show_options_title);
            ViewGroup.MarginLayoutParams mParams;
            int containerMT = (int) (screenWidth * 0.04F);
            int containerMB = (int) (screenWidth * 0.15F);
            if (!info.getContent().isEmpty()) {
                mParams = (ViewGroup.MarginLayoutParams) titleTxt.getLayoutParams();
                mParams.setMargins((int) (screenWidth * 0.15F),
                        (int) (screenWidth * 0.16F), (int) (screenWidth * 0.15F),
                        (int) (screenWidth * 0.015F));
                int titleTxtPW = (int) (screenWidth * 0.045F);
                int titleTxtPT = (int) (screenWidth * 0.04F);
                titleTxt.setPadding(0, 0, 0, 0);
                titleTxt.setLayoutParams(mParams);
                titleTxt.setGravity(Gravity.LEFT);
                titleTxt.setVisibility(View.VISIBLE);
                titleTxt.setText(info.getContent());
                titleTxt.setTextSize(0, (titleTxtSize));
                titleTxt.setLineSpacing(screenWidth * 0.013F, 1.0F);
                titleTxt.setTextColor(0xFF887755);
                // Long messages are cut to 12 lines with an ellipsis so the options stay on
                // screen.
                titleTxt.setMaxLines(12);
                titleTxt.setEllipsize(TextUtils.TruncateAt.END);// 多余部分，末端省略
            } else {
                titleTxt.setVisibility(View.GONE);
                containerMT = (int) (screenWidth * 0.1F);
            }

            LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            mParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            mParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(mParams);

            //button txt size
            float txtSize = optionTxtSize;
            Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);

            {
                {
                    int p = (int) (screenWidth * 0.05F);
                    TextView textView = new TextView(mActivity);
                    textView.setTextColor(0xFF333333);
                    textView.setPadding(0, p, 0, p);
                    textView.setTextSize(0, txtSize);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(params);
                    textView.setAlpha(0.8F);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView.setText("翻译成英文");
                    // Each option gets the dialog along with the target language code, "en" here
                    // and "zh" below.
                    textView.setOnClickListener(new TranslateListener(info, "en", mDialog));
                    textView.setOnTouchListener(myVwTouchListener);
                    container.addView(textView);
                }

                {
                    int p = (int) (screenWidth * 0.05F);
                    TextView textView = new TextView(mActivity);
                    textView.setTextColor(0xFF333333);
                    textView.setPadding(0, p, 0, p);
                    textView.setTextSize(0, txtSize);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(params);
                    textView.setAlpha(0.8F);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView.setText("翻译成中文");
                    textView.setOnClickListener(new TranslateListener(info, "zh", mDialog));
                    textView.setOnTouchListener(myVwTouchListener);
                    container.addView(textView);
                }
            }

            mView.setClickable(true);
            mView.setOnTouchListener(myVwTouchListener);
            mDialog.setContentView(mView);

            mDialog.setCanceledOnTouchOutside(true);//外部点击取消
            mDialog.setCancelable(true);
            mDialog.show();

            //set width ,bottom of screen
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (screenWidth * 1.0F);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            //reset status bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.setStatusBarColor(Color.TRANSPARENT);

                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // Same navigation bar compensation as in the hint dialog; mParams now refers
                    // to the container's parameters, not the title's.
                    mParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                    container.setLayoutParams(mParams);
                } catch (Exception e) {

                }
            }
            w.setWindowAnimations(R.style.dialogWindowAnim3);
        }
    }

    /**
     * Blocks until the translation call returns, with the source language detected ("auto").
     * Message 6 carries a Bundle with the original "content" and the "result"; an exception sends
     * nothing.
     */
    private void translate(ChatInfo info, String toLan) {
        try {
            BaiduTranslate mBaiduTranslate = new BaiduTranslate();
            String resultString = mBaiduTranslate.translateHttpClientGet(info.getContent(), "auto", toLan);
            Bundle mBundle = new Bundle();
            mBundle.putString("content", info.getContent());
            mBundle.putString("result", resultString);
            Message msg1 = new Message();
            msg1.obj = mBundle;
            msg1.what = 6;
            myHandler.sendMessage(msg1);
        } catch (Exception e) {
        }
    }
}
