/*
 * Lets the signed-in user edit their profile: phone, name, optional new password, province, city,
 * workplace and avatar. The form starts out filled from Myapplication.currentUser. On submit the
 * checks run in order. If no new avatar was picked, modificationAccount is called at once.
 * Otherwise UpLoadIcon first posts the image as multipart data, keeps the server's picPath in the
 * static picth, and calls modificationAccount from onPostExecute. A status 0 reply saves the
 * server's returned fields to the "serinfo" preferences and to currentUser, then closes the
 * screen. The province and city picker hands back its choice through the static fields of
 * CityList_register.
 */
package com.caltevo.en_mypro_activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnovo.zutilbuaa.ZGLogUtil;
import com.evnovo.zutilbuaa.ZGToastUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_util.ImageTools;
import com.caltevo.en_mypro_util.Md5;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_view.CircleImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class XiugaiziliaoActivity extends ParentActivity {

	/**
	 * Form inputs, bound in initView; setListener reads them, so initView must run before
	 * setListener or submit and tx are still null.
	 */
	private EditText phoneEditText, nameEditText, passwordEditText,
			companyEditText;
	private TextView province, city;
	private Button submit;
	private CircleImageView tx;
	/**
	 * bitmap holds the last decoded pick; path holds the saved local copy from
	 * ImageTools.savaPhotoToLocal, and an empty path means no new avatar was chosen.
	 */
	private Bitmap bitmap = null;
	private String path = "";
	/**
	 * Created lazily by showDialog and reused, so the upload step and the modify request share one
	 * progress dialog.
	 */
	public ProgressDialog dialog = null;
	private ImageLoader loader = ImageLoader.getInstance();
	/**
	 * Written by UpLoadIcon on its background thread and read in onPostExecute on the UI thread,
	 * as the icon value sent to modificationAccount.
	 */
	public static String picth="";
	@Override
	public void setView() {
		setContentView(R.layout.xiugaiziliao);
		// Seeds the picker's static names with the current values, because onActivityResult copies
		// them back into the labels for request 100 even when nothing was picked.
		CityList_register.provincename = Myapplication.currentUser
				.getProvince();
		CityList_register.cityname = Myapplication.currentUser.getCity();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initView() {

		((TextView) findViewById(R.id.toptitle)).setText("修改资料");
		ImageView back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		phoneEditText = (EditText) findViewById(R.id.id_phone);
		nameEditText = (EditText) findViewById(R.id.id_name);
		passwordEditText = (EditText) findViewById(R.id.id_password);
		companyEditText = (EditText) findViewById(R.id.id_company);
		province = (TextView) findViewById(R.id.province);
		city = (TextView) findViewById(R.id.city);
		tx = (CircleImageView) findViewById(R.id.id_tx);
		loader.displayImage(Myapplication.currentUser.getIconPath(), tx,
				Myapplication.peroptions);
		submit = (Button) findViewById(R.id.id_btn);

		phoneEditText.setText(Myapplication.currentUser.getPhone());
		nameEditText.setText(Myapplication.currentUser.getNickName());
		companyEditText.setText(Myapplication.currentUser.getCompany());
		province.setText(Myapplication.currentUser.getProvince());
		city.setText(Myapplication.currentUser.getCity());
	}

	@Override
	public void setListener() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and only the first failure shows a toast, so an empty phone
				// reports "empty" rather than a format error. The pattern needs 11 digits starting
				// with 1 and then one of 3, 4, 5, 7 or 8: "13800138000" passes, "12800138000"
				// fails.
				if (phoneEditText.getText().toString().equals("")) {
					ZGToastUtil.showShortToast(XiugaiziliaoActivity.this,
							"手机号不能为空");
				} else if (!phoneEditText.getText().toString()
						.matches("[1][34578]\\d{9}")) {
					ZGToastUtil.showShortToast(XiugaiziliaoActivity.this,
							"手机号格式不对");
				} else if (nameEditText.getText().toString().length() > 10) {
					ZGToastUtil.showShortToast(XiugaiziliaoActivity.this, "姓名过长");
				} else if (nameEditText.getText().toString().equals("")) {
					ZGToastUtil.showShortToast(XiugaiziliaoActivity.this,
							"姓名不能为空");
				} else if (passwordEditText.getText().toString().length() > 0
						&& passwordEditText.getText().toString().length() < 6) {
					ZGToastUtil.showShortToast(XiugaiziliaoActivity.this,
							"密码不能小于6位");
				} else if (passwordEditText.getText().toString().length() > 16) {
					ZGToastUtil.showShortToast(XiugaiziliaoActivity.this,
							"密码不能大于16位");
				} else if (!passwordEditText.getText().toString().equals("")
						&& !passwordEditText
								.getText()
								.toString()
								.matches("^[a-zA-Z0-9_]{" + 6 + "," + 16 + "}$")) {
					ZGToastUtil.showShortToast(XiugaiziliaoActivity.this,
							"密码格式错误");
				} else if (province.getText().toString().equals("")) {
					ZGToastUtil.showShortToast(XiugaiziliaoActivity.this,
							"省份不能为空");
				} else if (city.getText().toString().equals("")) {
					ZGToastUtil.showShortToast(XiugaiziliaoActivity.this,
							"城市不能为空");
				} else if (companyEditText.getText().toString().equals("")) {
					ZGToastUtil.showShortToast(XiugaiziliaoActivity.this,
							"工作单位不能为空");
				} else if (path.equals("")) {
					try {
						modificationAccount(phoneEditText.getText().toString(),
								nameEditText.getText().toString(),
								passwordEditText.getText().toString(), province
										.getText().toString(), city.getText()
										.toString(), companyEditText.getText()
										.toString(), "");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					// Upload first; the profile request is made only from
					// UpLoadIcon.onPostExecute, and only after the upload succeeds.
					new UpLoadIcon(XiugaiziliaoActivity.this, path).execute();
				}
			}
		});
		tx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectType();
			}
		});
		// Only the province label opens the picker (request 100); the city comes back through the
		// same static fields.
		province.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XiugaiziliaoActivity.this,
						Choosecity_register.class);
				startActivityForResult(intent, 100);
			}
		});
	}

	private void selectType() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog
				.setTitle("方式")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton("去拍照",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The camera path needs mounted external storage, because the
								// photo is written to the fixed file leyingicon.jpg in the storage
								// root and read back by name in case 3 of onActivityResult.
								String state = Environment
										.getExternalStorageState();
								if (state.equals(Environment.MEDIA_MOUNTED)) {
									Intent intentcamera = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);// 启动照相功能
									Uri imageUri = Uri
											.fromFile(new File(Environment
													.getExternalStorageDirectory(),
													"leyingicon.jpg"));
									intentcamera.putExtra(
											MediaStore.EXTRA_OUTPUT, imageUri);
									startActivityForResult(intentcamera, 3);
								} else {
									Toast.makeText(XiugaiziliaoActivity.this,
											"nosdcard", Toast.LENGTH_LONG).show();
								}
							}
						})
				.setPositiveButton("去图库", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Gallery pick uses request code 2; codes 2, 3 and 100 are told apart in
						// onActivityResult.
						Intent i = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, 2);
					}
				});
		alertDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				// Looks up the MediaStore DATA column to turn the content URI into a file path for
				// ImageTools. If decoding gives null, path keeps any earlier pick.
				if (requestCode == 2 && resultCode == RESULT_OK && null != data) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					bitmap = ImageTools.readBitmapAutoSize(picturePath, 500,
							600);
					if (bitmap != null) {
						path = ImageTools.savaPhotoToLocal(data, bitmap);
						try {
							tx.setImageBitmap(bitmap);
						} catch (Exception e) {
						}
					}
				}
				break;
			case 3:
				// Reads from the file given as EXTRA_OUTPUT instead of from the returned intent,
				// using the same 500 and 600 arguments as the gallery case.
				bitmap = ImageTools.readBitmapAutoSize(Environment
						.getExternalStorageDirectory() + "/leyingicon.jpg", 500,
						600);
				if (bitmap != null) {
					path = ImageTools.savaPhotoToLocal(data, bitmap);
					try {
						tx.setImageBitmap(bitmap);
					} catch (Exception e) {
					}
				}
				break;
			default:
				break;
			}
		}

		// Runs outside the RESULT_OK check, so a cancelled picker restores the values seeded in
		// setView or left by an earlier pick.
		if (requestCode == 100) {
			province.setText(CityList_register.provincename);
			city.setText(CityList_register.cityname);
		}

	}

	/**
	 * Sends the profile as a GET to userModify.do, with the current openId naming the account.
	 * Text values are URL-encoded as UTF-8 before being put. The password is MD5-hashed and then
	 * encoded, and is sent only when not empty.
	 */
	private void modificationAccount(String phone, String name,
			String password, String province, String city, String company,
			String path) throws UnsupportedEncodingException {
		showDialog();
		RequestParams params = new RequestParams();

		String openId = Myapplication.currentUser.getOpenID();
		if (!password.equals("")) {
			params.put("password",
					URLEncoder.encode(Md5.getMd5Value(password), "utf-8"));
		}
		if (!path.equals("")) {
			params.put("icon", path);
		}
		params.put("telphone", phone);
		params.put("workspace", URLEncoder.encode(company, "utf-8"));
		params.put("province", URLEncoder.encode(province, "utf-8"));
		params.put("cityName", URLEncoder.encode(city, "utf-8"));
		params.put("openId", openId);
		params.put("username", URLEncoder.encode(name, "utf-8"));
		String url = "http://203.0.113.10:8081/hbbapp/paper/userInfo.do?";
		ZGLogUtil.d(url);
		Myapplication.asyncHttpClient.get(
				"http://203.0.113.10:8081/hbbapp/paper/userModify.do?", params,
				new AsyncHttpResponseHandler() {
			@SuppressLint("NewApi")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] res) {
				// Outcomes: an empty body shows a failure toast; status 0 saves and finishes;
				// status 900 finishes and opens Login; any other status shows the server's msg.
				String response = new String(res);
				ZGLogUtil.d(response);
				if (response.equals("")) {
					ZGToastUtil.showShortToast(XiugaiziliaoActivity.this,
							"访问失败");
				} else {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						if (jsonObject.getInt("status") == 0) {
							closeDialog();
							ZGToastUtil.showShortToast(XiugaiziliaoActivity.this,
									"修改成功");
							// The server's returned values are stored, not the form's, so the
							// saved profile and openId match what the server holds.
							JSONObject job = jsonObject.getJSONObject("object");
							String newopenid = job.getString("openId");
							String phone = job.getString("telphone");
							String newHeadpic = job.getString("icon");
							String username = job.getString("username");
							String province = job.getString("province");
							String cityname = job.getString("cityName");
							String company = job.getString("workspace");

							SharedPreferences mSharedPreferences = context
									.getSharedPreferences("serinfo",
											MODE_PRIVATE);
							SharedPreferences.Editor mEditor = mSharedPreferences
									.edit();
							mEditor.putString("phone", phone);
							mEditor.putString("province", province);
							mEditor.putString("city", cityname);
							mEditor.putString("nickname", username);
							mEditor.putString("company", company);
							mEditor.putString("openId", newopenid);
							mEditor.putString("icon", newHeadpic);
							// commit writes synchronously, so the preferences are saved before
							// finish runs.
							mEditor.commit();

							Myapplication.currentUser.setNickName(username);
							Myapplication.currentUser.setPhone(phone);
							Myapplication.currentUser.setOpenID(newopenid);
							Myapplication.currentUser.setProvince(province);
							Myapplication.currentUser.setCity(cityname);
							Myapplication.currentUser.setCompany(company);
							Myapplication.currentUser.setIconPath(newHeadpic);
							finish();
						}else if(jsonObject.getInt("status")==900){
							finish();
							Intent i = new Intent();
							i.setClass(XiugaiziliaoActivity.this, Login.class);
							startActivity(i);
						}
						else {
							closeDialog();
							ZGToastUtil.showShortToast(XiugaiziliaoActivity.this,
									jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			// A transport failure only closes the dialog; no message is shown.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				closeDialog();
			}

		});
	}

	/**
	 * Shown by both UpLoadIcon.onPreExecute and modificationAccount; show on an already visible
	 * dialog keeps the single instance on screen.
	 */
	public void showDialog() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("数据加载中，请稍候");
			dialog.setCancelable(true);
		}
		dialog.show();
	}

	public void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Uploads the picked image on a background thread. state becomes true only for an HTTP 200
	 * reply whose body parses as JSON with a picPath field, and onPostExecute uses it to choose
	 * between the profile request and a failure toast.
	 */
	public class UpLoadIcon extends AsyncTask<Object, Integer, Void> {
		private static final String CHARSET = "utf-8";
		private ProgressDialog dialog = null;
		HttpURLConnection urlConn = null;
		DataOutputStream outputStream = null;
		DataInputStream inputStream = null;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "---------------------------7da2137580612";
		File uploadFile = null;
		/**
		 * Zero here makes doInBackground skip the upload, which leaves state false.
		 */
		long totalSize = 0; // 上传文件的总大小
		private int MaxSize = 200; // 上传最大文件大小
		public String entryText = "";
		Context context;
		String path;
		boolean state = false;

		public UpLoadIcon(Context c, String path) {
			this.context = c;
			this.path = path;
		}

		@Override
		protected void onPreExecute() {
			uploadFile = new File(path);
			totalSize = uploadFile.length();
			// The limit is 200 × 1024 × 1024 = 209,715,200 bytes. A 300 MB file shows an alert
			// with "300M", totalSize is reset to 0, and the upload is skipped. A missing or empty
			// file has length 0 and ends the same way.
			if (totalSize > (MaxSize * 1024 * 1024)) {
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage(
								"文件限制大小为" + MaxSize + "M" + "，\r\n所上传文件大小为："
										+ (totalSize / (1024 * 1024)) + "M"
										+ "\r\n上传失败！")
						.setPositiveButton("确定", null).create().show();
				totalSize = 0;
			}
			showDialog();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// 上传文件
			if (totalSize > 0) {
				entryText = "";
				try {
					URL url = new URL(
							"http://203.0.113.10:8081/hbbapp/paper/uploadHJPicFile.do?");
					urlConn = (HttpURLConnection) url.openConnection();
					urlConn.setDoOutput(true);// 允许输出
					urlConn.setDoInput(true);
					urlConn.setUseCaches(false);
					urlConn.setRequestMethod("POST");
					urlConn.setRequestProperty("connection", "Keep-Alive");
					urlConn.setRequestProperty("Charset", CHARSET);
					urlConn.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + boundary);
					// 通过DataOutputStream流向表单域写入数据
					DataOutputStream dos = new DataOutputStream(
							urlConn.getOutputStream());

					// The map is empty, so bulidFormText returns "" and the body holds only the
					// file part.
					Map<String, String> formMap = new HashMap<String, String>();

					entryText = bulidFormText(formMap);
					dos.write(entryText.getBytes());
					if (path != null && !path.equals("")) {
						StringBuffer sb = new StringBuffer("");
						System.out.println(path);
						// File part: delimiter line, a disposition with the full local path as
						// filename, a JPEG content type, a blank line, then the raw bytes copied
						// in 1024-byte chunks and a closing CRLF.
						sb.append(twoHyphens).append(boundary).append(lineEnd);
						sb.append("Content-Disposition: form-data; name=\""
								+ "file" + "\"; filename=\"" + path + "\""
								+ lineEnd);
						sb.append("Content-Type:image/jpeg" + "; charset="
								+ CHARSET + lineEnd);
						sb.append(lineEnd);
						dos.write(sb.toString().getBytes());
						System.out.println("sb:" + sb.toString());
						InputStream is = new FileInputStream(path);
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							dos.write(buffer, 0, len);
						}
						is.close();
						dos.write(lineEnd.getBytes());
					}
					// The final delimiter has "--" on both sides, which ends the multipart body.
					byte[] end_data = (twoHyphens + boundary + twoHyphens
							+ lineEnd).getBytes();// 数据结束标志
					dos.write(end_data);
					dos.flush();

					// getResponseCode sends the request and waits for the status; the body is read
					// only for 200.
					int code = urlConn.getResponseCode();
					System.out.println("code:" + code);
					if (code == 200) {
						state = true;
						BufferedReader br = new BufferedReader(
								new InputStreamReader(
										urlConn.getInputStream()));

						String result = "";
						while (true) {
							String line = br.readLine();
							if (line == null) {
								break;
							}
							// Lines are joined without separators; this does not change the JSON
							// being parsed.
							result += line;
						}
						try {
							JSONObject job = new JSONObject(result);
							picth = job.getString("picPath");
						} catch (JSONException e) {
							e.printStackTrace();
							// A 200 reply without a parseable picPath still counts as a failed
							// upload.
							state = false;
						}
						br.close();
						urlConn.disconnect();
						System.out.println("result:" + result);
					} else {
						urlConn.disconnect();
					}
				} catch (Exception e) {
					// 失败提示由 onPostExecute 在主线程显示
					state = false;
					closeDialog();
				}
			}
			return null;
		}

		/**
		 * 获取表单数据
		 */
		private String bulidFormText(Map<String, String> paramText) {
			// Builds one text part per entry: delimiter, disposition naming the key, plain-text
			// content type, blank line, value, CRLF. A null or empty map gives "". For example,
			// {k=v} gives "--" + boundary + CRLF, the two header lines, CRLF, "v" and CRLF.
			if (paramText == null || paramText.isEmpty()) {
				return "";
			}
			StringBuffer sb = new StringBuffer("");
			Iterator<Entry<String, String>> it = paramText.entrySet()
					.iterator();
			Entry<String, String> entry = null;
			while (it.hasNext()) {
				entry = it.next();
				sb.append(twoHyphens).append(boundary).append(lineEnd);
				sb.append("Content-Disposition:form-data;name=\""
						+ entry.getKey() + "\"" + lineEnd);
				sb.append("Content-Type:text/plain;charset=" + CHARSET
						+ lineEnd);
				sb.append(lineEnd);
				sb.append(entry.getValue());
				sb.append(lineEnd);
			}
			return sb.toString();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			dialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread. On success the dialog stays open because modificationAccount
			// shows it again, and the server reply closes it. On failure it is closed here.
			if (state) {
				try {
					modificationAccount(phoneEditText.getText().toString(),
							nameEditText.getText().toString(),
							passwordEditText.getText().toString(),
							province.getText().toString(), city.getText()
									.toString(), companyEditText.getText()
									.toString(), picth);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				closeDialog();
				Toast.makeText(context, "头像上传失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
