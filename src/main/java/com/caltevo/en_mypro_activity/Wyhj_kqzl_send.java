/*
 * Lets the user compose a post with a title, body text and up to three pictures, then send it to
 * the server in one or two network steps. The intent extra "type" picks the variant: "1" adds a
 * location line and "2" adds a seek bar whose value is sent as matchDegree. Picked or captured
 * pictures are recorded in path by slot (cur_position). On submit, if no picture slot is filled,
 * Post_TouGao sends the text fields at once. Otherwise UploadFiles first posts every file as one
 * multipart request, keeps the returned picPath in picth, and then starts Post_TouGao with it. The
 * outer fields state, picth, path and the submit button are shared between the dialogs, activity
 * results and both tasks.
 */
package com.caltevo.en_mypro_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnovo.zutilbuaa.ZGLogUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_util.GetData;
import com.caltevo.en_mypro_util.ImageTools;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_util.ShareVar;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Wyhj_kqzl_send extends Activity {

    private EditText content, title;
    private ImageView back, imageview, image_clear;
    private ImageView image_1, image_2, image_3;
    private TextView toptitle, ppcount;
    private Button btn, submit;
    private LinearLayout locationlayout, layout_add;
    private LinearLayout.LayoutParams lp;
    private RelativeLayout layout_1, layout_2, layout_3;
    public static String position;
    public TextView pi;
    private SeekBar seekbar;
    private ImageView topback, addpic;
    private String type;
    private int screenWidth, screenHeight;
    /**
     * Decoded previews by slot; only indexes 0 to 2 are written, through cur_position.
     */
    private Bitmap[] camorabitmap = new Bitmap[4];
    /**
     * Local file paths of the chosen pictures by slot; "" marks an empty slot. InitialPath clears
     * indexes 0 to 3, so index 4 stays null, and the upload loops skip it with their null checks.
     */
    private String[] path = new String[5];
    /**
     * Slot (0 to 2) that the next activity result fills; set by Select_image before the chooser
     * dialog opens.
     */
    private int cur_position;
    /**
     * Server-side picture path parsed from the upload response; UploadFiles.onPostExecute sends it
     * on as the "pic" field.
     */
    private String picth;
    /**
     * Upload outcome flag: UploadFiles sets it false on any failure, and its onPostExecute resets
     * it to true after reporting the failure.
     */
    private Boolean state = true;
    /**
     * Match degree sent for type "2"; keeps 90 unless the seek bar is moved.
     */
    private int ppdu = 90;
    private LinearLayout seeklayout;
    int gone_count = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addpinglun);

        // The type extra is read without a null check, and the equals calls below need it to be
        // present.
        type = getIntent().getStringExtra("type");

        seeklayout = (LinearLayout) findViewById(R.id.seeklayout);

        // Type "1" shows the location row, filled from Myapplication.position; Post_TouGao later
        // reads this TextView back as positionContent.
        if (type.equals("1")) {
            pi = (TextView) findViewById(R.id.position);
            pi.setText(Myapplication.position);
            locationlayout = (LinearLayout) findViewById(R.id.location);
            locationlayout.setVisibility(locationlayout.VISIBLE);
        }
        // Type "2" shows the seek bar; other types never set ppcount or seekbar, so the listener
        // below exists only here.
        if (type.equals("2")) {
            ppcount = (TextView) findViewById(R.id.ppcount);
            seeklayout.setVisibility(seeklayout.VISIBLE);

            seekbar = (SeekBar) findViewById(R.id.seekbar);
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each move updates the label and ppdu together, so the value sent always
                    // matches the one shown.
                    ppcount.setText("匹配度：" + progress + "%");
                    ppdu = progress;

                }
            });
        }

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        // Each picture slot is a square a quarter of the screen wide minus 10 px, with a 30 px
        // left margin; on a 1080 px wide screen that gives 1080/4 - 10 = 260 px.
        lp = new LinearLayout.LayoutParams(screenWidth / 4 - 10, screenWidth / 4 - 10);
        lp.setMargins(30, 0, 0, 0);
        layout_1 = (RelativeLayout) findViewById(R.id.layout_1);
        layout_1.setLayoutParams(lp);
        layout_2 = (RelativeLayout) findViewById(R.id.layout_2);
        layout_2.setLayoutParams(lp);
        layout_3 = (RelativeLayout) findViewById(R.id.layout_3);
        layout_3.setLayoutParams(lp);

        // The image inside each slot gets the same square size, so it fills its RelativeLayout.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(screenWidth / 4 - 10, screenWidth / 4 - 10);
        image_1 = (ImageView) findViewById(R.id.image_1);
        image_2 = (ImageView) findViewById(R.id.image_2);
        image_3 = (ImageView) findViewById(R.id.image_3);
        image_1.setLayoutParams(rp);
        image_2.setLayoutParams(rp);
        image_3.setLayoutParams(rp);

        toptitle = (TextView) findViewById(R.id.toptitle);
        toptitle.setText("发布");
        topback = (ImageView) findViewById(R.id.topback);
        topback.setVisibility(View.VISIBLE);
        topback.setImageResource(R.drawable.left);
        topback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn = (Button) findViewById(R.id.toprightbutton);
        btn.setVisibility(View.GONE);
        btn.setText("发布");
        // The top-right button is hidden but still does the real submit work; the visible submit
        // button reaches it through performClick.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Three outcomes: empty content only shows a toast; all three slots empty (their
                // concatenation is "") posts the text with an empty map; any picture present
                // starts UploadFiles, which chains to Post_TouGao.
                if ("".equals(content.getText().toString())) {
                    Toast.makeText(Wyhj_kqzl_send.this, "请输入内容", Toast.LENGTH_SHORT).show();
                } else if ("".equals(path[0] + path[1] + path[2])) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    new Post_TouGao().execute(map);
                    Toast.makeText(Wyhj_kqzl_send.this, "正在上传中..", Toast.LENGTH_SHORT).show();
                } else {
                    new UploadFiles().execute();
                    Toast.makeText(Wyhj_kqzl_send.this, "正在上传中..", Toast.LENGTH_SHORT).show();
                }

            }
        });

        content = (EditText) findViewById(R.id.content);
        title = (EditText) findViewById(R.id.title);

        layout_add = (LinearLayout) findViewById(R.id.addli);
        addpic = (ImageView) findViewById(R.id.addpic);
        // The separate add icon forwards to image_1's click handling, so it always starts by
        // filling the first slot.
        addpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_1.performClick();
            }
        });

        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same check-and-send logic as the hidden button.
                btn.performClick();
                // With content present a task has started, so the button is disabled until
                // Post_TouGao or a failed UploadFiles re-enables it; with empty content nothing
                // started and it stays clickable.
                submit.setClickable("".equals(content.getText().toString()));
            }
        });

        // Empty strings must be in place before the first submit, or the concatenation check would
        // see "null" text.
        InitialPath();

    }

    /**
     * Click handler for the three picture views: remembers the tapped view and its slot index,
     * plus that slot's clear button, so onActivityResult knows where to put the result, then opens
     * the source chooser.
     */
    public void Select_image(View v) {
        imageview = (ImageView) v;
        switch (v.getId()) {
            case R.id.image_1:
                ((RelativeLayout) v.getParent()).setVisibility(v.VISIBLE);
                // Only the first slot's parent layout is made visible here; the other slots'
                // layouts are shown elsewhere.
                cur_position = 0;
                image_clear = (ImageView) findViewById(R.id.image_clear1);
                break;
            case R.id.image_2:
                cur_position = 1;
                image_clear = (ImageView) findViewById(R.id.image_clear2);
                break;
            case R.id.image_3:
                cur_position = 2;
                image_clear = (ImageView) findViewById(R.id.image_clear3);
                break;
            default:
                break;
        }
        select_style();
    }

    /**
     * Empties a picture slot. Clearing slot 2 shifts slot 3 down into it, so filled slots stay
     * contiguous; slots 1 and 3 are simply emptied.
     */
    public void Clear_image(View v) {
        switch (v.getId()) {
            case R.id.image_clear1:
                path[0] = "";
                ((ImageView) findViewById(R.id.image_1)).setImageResource(R.drawable.addimage);
                layout_add.setVisibility(View.VISIBLE);
                break;
            case R.id.image_clear2:
                // The path array shifts too: slot 3's path moves to slot 2 and slot 3 becomes
                // empty.
                path[1] = path[2];
                path[2] = "";
                // The tag is the fill marker, "" for empty and 1 for a picture. If slot 3 was
                // empty, slot 2 itself is reset and the slot 3 layout is hidden.
                if (image_3.getTag() == "") {
                    image_clear = (ImageView) findViewById(R.id.image_clear2);
                    image_clear.setVisibility(View.INVISIBLE);
                    image_2.setImageResource(R.drawable.addimage);
                    image_2.setTag("");
                    layout_3.setVisibility(View.INVISIBLE);
                } else {
                    // Slot 3 holds a picture: its drawable moves into slot 2, which stays filled
                    // (tag 1), and slot 3 returns to the placeholder with its clear button hidden.
                    image_2.setImageDrawable(image_3.getDrawable());
                    image_2.setTag(1);
                    image_3.setImageResource(R.drawable.addimage);
                    image_3.setTag("");
                    image_clear = (ImageView) findViewById(R.id.image_clear3);
                    image_clear.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.image_clear3:
                path[2] = "";
                ((ImageView) findViewById(R.id.image_3)).setImageResource(R.drawable.addimage);
                // Hides the tapped clear button itself, since slot 3 now shows the placeholder.
                v.setVisibility(View.GONE);
                image_3.setTag("");
                break;
        }
    }

    /**
     * Offers two sources. The negative button launches the camera with request code 3, and the
     * positive button opens the gallery with request code 2; onActivityResult branches on these
     * codes.
     */
    void select_style() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("方式").setIcon(android.R.drawable.ic_dialog_info).setNegativeButton("去拍照", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The camera writes to external storage, so without mounted storage only a toast
                // is shown.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent intentcamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera saves its full-size image to this fixed file; case 3 of
                    // onActivityResult reads it back from the same name, so each capture
                    // overwrites the last one.
                    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "workupload.jpg"));
                    intentcamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intentcamera, 3);
                } else {
                    Toast.makeText(Wyhj_kqzl_send.this, "nosdcard", Toast.LENGTH_LONG).show();
                }
            }
        }).setPositiveButton("去图库", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picks from the external media store; the returned content URI is resolved to a
                // file path in onActivityResult.
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 2);
            }
        });
        builder.show();
    }

    /**
     * Only RESULT_OK results are handled. Both branches decode the image at 500 by 600, save a
     * local copy whose returned path goes into path[cur_position], then show it in the remembered
     * imageview, hide the add row and reveal the slot's clear button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
                        // Resolves the picked content URI to a file path by querying the
                        // MediaStore DATA column and reading the first row.
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        // Decodes a size-limited bitmap rather than the full image, keeping the
                        // three previews small in memory.
                        camorabitmap[cur_position] = ImageTools.readBitmapAutoSize(picturePath, 500, 600);
                    } else {
                        break;
                    }

                    if (camorabitmap[cur_position] != null) {
                        // The saved copy's path, not the gallery's original path, is what gets
                        // uploaded.
                        path[cur_position] = ImageTools.savaPhotoToLocal(data, camorabitmap[cur_position]);
                        try {
                            layout_add.setVisibility(View.GONE);
                            imageview.setVisibility(View.VISIBLE);
                            imageview.setImageBitmap(camorabitmap[cur_position]);
                            // Tag 1 marks the slot as filled; Clear_image compares tags to decide
                            // whether to shift slots.
                            imageview.setTag(1);
                            if (image_clear != null) image_clear.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 3:
                    try {
                        // Reads the file the camera intent was told to write; a decode failure
                        // leaves the slot's previous bitmap, which the null check below then
                        // tests.
                        camorabitmap[cur_position] = ImageTools.readBitmapAutoSize(Environment.getExternalStorageDirectory() + "/workupload.jpg", 500, 600);
                    } catch (Exception e) {
                    }
                    ;

                    if (camorabitmap[cur_position] != null) {
                        path[cur_position] = ImageTools.savaPhotoToLocal(data, camorabitmap[cur_position]);
                        try {
                            layout_add.setVisibility(View.GONE);
                            imageview.setVisibility(View.VISIBLE);
                            imageview.setImageBitmap(camorabitmap[cur_position]);
                            if (image_clear != null) image_clear.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Resets slot paths 0 to 3 and the server picture path; called at startup and again after a
     * successful post.
     */
    private void InitialPath() {
        for (int i = 0; i < 4; i++)
            path[i] = "";

        picth = "";
    }


    /**
     * Sends the post fields through GetData.Post_Send and handles the reply string on the UI
     * thread. The map passed in may already hold "pic" from UploadFiles, or be empty for a
     * text-only post.
     */
    class Post_TouGao extends AsyncTask<HashMap<String, String>, Void, String> {
        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            // openId comes from the "serinfo" preferences; it defaults to "" when absent.
            SharedPreferences shares = getSharedPreferences("serinfo", MODE_PRIVATE);
            String openid = shares.getString("openId", "");
            params[0].put("content", content.getText().toString());
            params[0].put("title", title.getText().toString());
            params[0].put("openId", openid);
            params[0].put("type", type);
            params[0].put("cityName", Myapplication.currentCity);
            params[0].put("longtitude", String.valueOf(Myapplication.longitude));
            params[0].put("latitude", String.valueOf(Myapplication.Latitude));
            // pi is only set up for type "1", so other types send an empty positionContent instead
            // of reading it.
            if (type.equals("1")) {
                params[0].put("positionContent", pi.getText().toString());
            } else {
                params[0].put("positionContent", "");
            }
            // matchDegree is filled only for type "2", from the seek bar value; other types send
            // "".
            if (type.equals("2")) {
                params[0].put("matchDegree",String.valueOf(ppdu));
            }else {
                params[0].put("matchDegree","");
            }

            // Whatever string Post_Send returns becomes onPostExecute's result; only the exact
            // text "success" counts as success.
            return GetData.Post_Send(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On failure the raw result string is shown to the user as the message.
            Toast.makeText(Wyhj_kqzl_send.this, result.equals("success") ? "上传成功!" : result, Toast.LENGTH_SHORT).show();
            if (result.equals("success")) {
                // After success the slots are cleared, the matching list is flagged for refresh
                // through ShareVar (wyhjrefresh for "1", kqzlrefresh for "2") and the screen
                // closes.
                InitialPath();
                if (type.equals("1")) {
                    ShareVar.wyhjrefresh = true;
                }
                if (type.equals("2")) {
                    ShareVar.kqzlrefresh = true;
                }
                Wyhj_kqzl_send.this.finish();
            }
            // Re-enables submit whether or not the post succeeded, undoing the disable done in the
            // submit handler.
            submit.setClickable(true);
        }
    }

    private static int count = 0;

    /**
     * Uploads every filled slot in one multipart POST and extracts picPath from the JSON reply. A
     * progress dialog shows while it runs, and a timer fakes progress while waiting for the
     * response. Success chains into Post_TouGao; failure is reported through the outer state flag.
     */
    private class UploadFiles extends AsyncTask<Object, Integer, Void> {
        private static final String CHARSET = "utf-8";
        private ProgressDialog dialog = null;

        HttpURLConnection urlConn = null;          //连接对象
        DataOutputStream outputStream = null;      //输出流
        DataInputStream inputStream = null;        //输入流

        String lineEnd = "\r\n";                   //回车分行
        String twoHyphens = "--";                  //分界线前缀
        /**
         * Multipart boundary; each part starts with "--" plus this value, and the body ends with
         * "--" plus this value plus "--".
         */
        String boundary = "---------------------------7da2137580612";//分界对象

        File uploadFile = null;                         //上传的文件
        long totalSize = 0;

        /**
         * Limit in megabytes; 200 * 1024 * 1024 = 209715200 bytes, which still fits in an int.
         */
        private int MaxSize = 200;                  //文件的最大大小不能超过200M

        public String entryText = "";

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Wyhj_kqzl_send.this);
            dialog.setCancelable(false);
            dialog.setMessage("正在上传图片！");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.show();
            // Runs on the UI thread before the upload. totalSize ends as the length of the last
            // non-empty path checked, set to 0 if that file was over the limit. doInBackground
            // uploads only when it is above 0.
            for (int i = 0; i < path.length; i++) {
                if (path[i] != null && !path[i].equals("")) {
                    uploadFile = new File(path[i]);
                    totalSize = uploadFile.length();
                    // An oversized file gets an alert showing its size in whole megabytes, e.g.
                    // 314572800 bytes shows as 300M.
                    if (totalSize > MaxSize * 1024 * 1024) {
                        new AlertDialog.Builder(Wyhj_kqzl_send.this).setTitle("提示").setMessage(
                                "文件限制大小为" + MaxSize + "M，\r\n所上传文件大小为：" + totalSize / (1024 * 1024) + "M\r\n上传失败！")
                                .setPositiveButton("确定", null).create().show();
                        totalSize = 0;
                    }
                }
            }
            super.onPreExecute();
        }

        private int progress = 0;

        Handler handlers = new Handler();

        // 等待服务器响应期间逐步推进进度条，最多到99
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The step shrinks as progress grows: +10 up to 50, +5 up to 80, +2 up to 96 (94 +
                // 2), then +1. With a tick every 500 ms it reaches 99 after 5 + 6 + 8 + 3 = 22
                // ticks, about 11 seconds.
                if (progress < 50) {
                    progress += 10;
                    dialog.setProgress(progress);
                } else if (progress >= 50 && progress < 80) {
                    progress += +5;
                    dialog.setProgress(progress);
                } else if (progress >= 80 && progress < 95) {
                    progress += +2;
                    dialog.setProgress(progress);
                } else if (progress >= 95 && progress < 99) {
                    progress += 1;
                    dialog.setProgress(progress);
                } else if (progress == 99) {
                    dialog.setProgress(progress);
                }
                // Reposts itself forever, so it stops only when doInBackground removes it. The
                // Handler was created with the task on the UI thread, so these ticks run there.
                handlers.postDelayed(this, 500);
            }
        };

        @Override
        protected Void doInBackground(Object... params) {
            // With totalSize at 0 nothing is sent; state stays true and picth stays empty, so
            // onPostExecute posts nothing.
            if (totalSize > 0) {
                entryText = "";
                try {
                    String urls = "http://203.0.113.10:8081/hbbapp/paper/uploadHJPicFile.do?";
                    URL url = new URL(urls);
                    urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setDoOutput(true);
                    urlConn.setDoInput(true);
                    urlConn.setConnectTimeout(30000);
                    urlConn.setReadTimeout(10000);
                    urlConn.setUseCaches(false);
                    urlConn.setRequestMethod("POST");
                    urlConn.setRequestProperty("connection", "Keep-Alive");
                    urlConn.setRequestProperty("Charset", CHARSET);
                    urlConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    //写入POST数据
                    DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
                    // No text fields are added, so bulidFormText returns "" and the body starts
                    // directly with the file parts.
                    Map<String, String> formMap = new HashMap<String, String>();
                    entryText = bulidFormText(formMap);
                    dos.write(entryText.getBytes());
                    //写入图片
                    for (String file : path) {
                        if (file != null && !file.equals("")) {
                            StringBuffer sb = new StringBuffer("");
                            System.out.println(file);
                            // Each file part is a boundary line, its headers, a blank line, the
                            // raw bytes and a closing CRLF. All parts share the field name "file",
                            // and the filename is the full local path.
                            sb.append(twoHyphens).append(boundary).append(lineEnd);
                            sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file + "\"" + lineEnd);
                            sb.append("Content-Type:image/jpeg; charset=" + CHARSET + lineEnd);
                            sb.append(lineEnd);
                            dos.write(sb.toString().getBytes());
                            System.out.println("sb:" + sb.toString());
                            InputStream is = new FileInputStream(file);
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = is.read(buffer)) != -1) {
                                dos.write(buffer, 0, len);
                            }
                            is.close();
                            dos.write(lineEnd.getBytes());
                        }
                    }
                    // The closing boundary ends with an extra "--", which ends the multipart body.
                    byte[] end_data = (twoHyphens + boundary + twoHyphens + lineEnd).getBytes();
                    dos.write(end_data);
                    dos.flush();
                    // The progress timer starts only after the whole body is written, to cover the
                    // wait for the server.
                    handlers.postDelayed(runnable, 500);
                    // getResponseCode blocks until the server answers, and the timer is removed
                    // right after it returns.
                    int code = urlConn.getResponseCode();
                    handlers.removeCallbacks(runnable);
                    System.out.println("code:" + code);
                    // Any status other than 200 marks the upload as failed without reading the
                    // body.
                    if (code != 200) {
                        state = false;
                        urlConn.disconnect();
                        return null;
                    }
                    dialog.setProgress(100);
                    // The response lines are joined without separators before the JSON is parsed.
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                    String line = "";
                    String result = "";
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                    try {
                        JSONObject jso = new JSONObject(result);
                        // A reply without a picPath string leaves picth unchanged and sets state
                        // to false.
                        picth = jso.getString("picPath");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        state = false;
                    }
                    br.close();
                    urlConn.disconnect();
                    System.out.println("result:" + result);
                } catch (Exception e) {
                    // Any I/O or URL failure also stops the timer, so it cannot keep ticking after
                    // the task ends.
                    handlers.removeCallbacks(runnable);
                    state = false;
                }
            }
            return null;
        }

        /**
         * Builds one text/plain part per map entry; an empty or null map yields "", so no bytes
         * are written for form fields.
         */
        private String bulidFormText(Map<String, String> paramText) {
            if (paramText == null || paramText.isEmpty()) {
                return "";
            }
            StringBuffer sb = new StringBuffer("");
            for (Map.Entry<String, String> entry : paramText.entrySet()) {
                sb.append(twoHyphens).append(boundary).append(lineEnd);
                sb.append("Content-Disposition:form-data;name=\"" + entry.getKey() + "\"" + lineEnd);
                sb.append("Content-Type:text/plain;charset=" + CHARSET + lineEnd);
                sb.append(lineEnd);
                sb.append(entry.getValue());
                sb.append(lineEnd);
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only a successful upload that produced a non-empty picPath goes on to post the text
            // with the "pic" entry.
            if (state) {
                HashMap<String, String> map = new HashMap<String, String>();
                if (picth != null && !picth.equals("")) {
                    map.put("pic", picth);
                    ZGLogUtil.d("dadadadad图片路径" + picth);
                    new Post_TouGao().execute(map);
                }
            } else {
                // state is reset so the next attempt starts clean, and submit is re-enabled for a
                // retry.
                state = true;
                Toast.makeText(Wyhj_kqzl_send.this, "上传失败！！", 200).show();
                submit.setClickable(true);
            }

            // The dialog is dismissed on both outcomes, after any follow-up post has been started.
            if (dialog.isShowing()) dialog.dismiss();
        }
    }

}
