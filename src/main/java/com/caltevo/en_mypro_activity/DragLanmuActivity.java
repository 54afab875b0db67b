/*
 * Fills a DragGridView with entries that each pair an image resource id under item_image with an
 * integer under item_text. The list comes from a string saved in the lanmu preferences under
 * newlist, or, when nothing is saved, from eight built-in entries. The two static methods turn
 * such a list into a Base64 string of its Java serialization and back, the form in which a list
 * can be kept in a preferences string.
 */
package com.caltevo.en_mypro_activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_adapter.DragAdapter;
import com.caltevo.en_mypro_util.Myapplication;
import com.caltevo.en_mypro_view.DragGridView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DragLanmuActivity extends Activity {
	private ImageView back;
	private List<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		((TextView) findViewById(R.id.toptitle)).setText("选择频道");
		back = (ImageView) findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DragLanmuActivity.this.finish();
			}
		});

		SharedPreferences mSharedPreferences = getSharedPreferences("lanmu",
				MODE_PRIVATE);
		String listString = mSharedPreferences.getString("newlist", "");
		// An empty string is the default for a missing key, so this branch only reads a list that
		// was saved earlier.
		if (!listString.equals("")) {
			try {
				// Every catch below only prints the stack trace, so a string that fails to decode
				// leaves dataSourceList as the empty list from its field initializer, and the grid
				// starts with no items.
				dataSourceList = Myapplication.String2WeatherList(listString);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			// An entry's number and its place in the list can differ: the third entry carries 3
			// and the fourth carries 2.
			dataSourceList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
			itemHashMap.put("item_image", R.drawable.hjyw);
			itemHashMap.put("item_text", 0);
			dataSourceList.add(itemHashMap);

			HashMap<String, Object> itemHashMap1 = new HashMap<String, Object>();
			itemHashMap1.put("item_image", R.drawable.zwxx);
			itemHashMap1.put("item_text", 1);
			dataSourceList.add(itemHashMap1);

			HashMap<String, Object> itemHashMap3 = new HashMap<String, Object>();
			itemHashMap3.put("item_image", R.drawable.kqzl);
			itemHashMap3.put("item_text", 3);
			dataSourceList.add(itemHashMap3);

			HashMap<String, Object> itemHashMap2 = new HashMap<String, Object>();
			itemHashMap2.put("item_image", R.drawable.gzdt);
			itemHashMap2.put("item_text", 2);
			dataSourceList.add(itemHashMap2);

			HashMap<String, Object> itemHashMap4 = new HashMap<String, Object>();
			itemHashMap4.put("item_image", R.drawable.rdzt);
			itemHashMap4.put("item_text", 4);
			dataSourceList.add(itemHashMap4);

			HashMap<String, Object> itemHashMap5 = new HashMap<String, Object>();
			itemHashMap5.put("item_image", R.drawable.zbft);
			itemHashMap5.put("item_text", 5);
			dataSourceList.add(itemHashMap5);

			HashMap<String, Object> itemHashMap6 = new HashMap<String, Object>();
			itemHashMap6.put("item_image", R.drawable.wyhj);
			itemHashMap6.put("item_text", 6);
			dataSourceList.add(itemHashMap6);

			HashMap<String, Object> itemHashMap7 = new HashMap<String, Object>();
			itemHashMap7.put("item_image", R.drawable.xxgk);
			itemHashMap7.put("item_text", 7);
			dataSourceList.add(itemHashMap7);
		}

		DragGridView mDragGridView = (DragGridView) findViewById(R.id.dragGridView);
		DragAdapter mDragAdapter = new DragAdapter(this, dataSourceList);
		mDragGridView.setAdapter(mDragAdapter);

	}

	// 定义一个方法将List类型的数据转为为可存储的String类型
	public static String WeatherList2String(List<HashMap<String, Object>> WeatherList)
			throws IOException {
		// 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// 然后将得到的字符数据装载到ObjectOutputStream
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		// writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它

		objectOutputStream.writeObject(WeatherList);

	    // Base64.DEFAULT breaks the output into lines; String2WeatherList decodes with the same
	    // flag, which accepts them. Passing the result to String2WeatherList gives back a list of
	    // maps with the same keys and values, for example the eight default entries with their
	    // image ids and numbers.
	    String WeatherListString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));

		// 关闭objectOutputStream
		objectOutputStream.close();
		return WeatherListString;
	}

	 // 定义一个方法将String类型的数据转为为list
	public static List<HashMap<String, Object>> String2WeatherList(String WeatherListString) throws  StreamCorruptedException,
	                                                                                 IOException, ClassNotFoundException {

	    byte[] mobileBytes = Base64.decode(WeatherListString.getBytes(), Base64.DEFAULT);

	    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(mobileBytes);

	    ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);

	    // The cast checks only that the object is a List; the map and value types are not checked
	    // here.
	    List<HashMap<String, Object>> WeatherList = (List<HashMap<String, Object>>) objectInputStream.readObject();

	    objectInputStream.close();
	    return WeatherList;
	}
}
