/*
 * Shows the personal-center screen and sends its taps to other activities depending on whether a
 * user is logged in. The layout is inflated in onCreateView, wired up in onActivityCreated, and
 * redrawn in onResume from the static Myapplication.currentUser. That user decides what is shown
 * (nickname and avatar, or the login/register block) and which entries may be opened. The back
 * icon toggles the static MainActivity.slidingMenu, and every other clickable view goes through
 * the single onClick switch on view id.
 */
package com.caltevo.en_mypro_fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnovo.zutilbuaa.ZGToastUtil;
import com.caltevo.en_mypro.R;
import com.caltevo.en_mypro_activity.Dingyue_my_Activity;
import com.caltevo.en_mypro_activity.FankuiActivity;
import com.caltevo.en_mypro_activity.GuanyuwomenActivity;
import com.caltevo.en_mypro_activity.Login;
import com.caltevo.en_mypro_activity.MainActivity;
import com.caltevo.en_mypro_activity.MypinglunActivity;
import com.caltevo.en_mypro_activity.Register;
import com.caltevo.en_mypro_activity.SettingActivity;
import com.caltevo.en_mypro_activity.ShoucangActivity;
import com.caltevo.en_mypro_activity.Wodeshengqinglist_Avtivity;
import com.caltevo.en_mypro_activity.XiugaiziliaoActivity;
import com.caltevo.en_mypro_util.Myapplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The fragment is its own click listener, so each view given this in onActivityCreated needs a
 * case in onClick; an id without one falls to default and does nothing.
 */
public class Personcenterfragment extends Fragment implements View.OnClickListener{
	private ImageView back; 
	private RelativeLayout r1,r2,r3,r4,r5,r6,r7;
	private TextView login,register,nickname;
	private ImageView touxiang;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private LinearLayout li;
	
	
	/**
	 * Runs after onCreateView, so getView() returns the inflated personcenter layout that each
	 * findViewById below searches. onResume runs later in the lifecycle and relies on the fields
	 * assigned here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		TextView toptitle=(TextView)getView().findViewById(R.id.toptitle);
		toptitle.setText("我的");
		back=(ImageView)getView().findViewById(R.id.topback);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(MainActivity.slidingMenu .isMenuShowing()){
					MainActivity.slidingMenu.showContent();
				}else{
					MainActivity.slidingMenu.showMenu();
				}
			}
		});
		login=(TextView)getView().findViewById(R.id.login);
		register=(TextView)getView().findViewById(R.id.register);
		nickname=(TextView)getView().findViewById(R.id.nickname);
		touxiang=(ImageView)getView().findViewById(R.id.touxiang);
		li=(LinearLayout)getView().findViewById(R.id.li);
		// Only the logged-in state is applied here; the logged-out state and the avatar are set in
		// onResume, which follows.
		if(Myapplication.currentUser!=null){
			nickname.setVisibility(View.VISIBLE);
			nickname.setText(Myapplication.currentUser.getNickName());
			li.setVisibility(View.GONE);
		}
		
		r1=(RelativeLayout)getView().findViewById(R.id.r1);
		r2=(RelativeLayout)getView().findViewById(R.id.r2);
		r3=(RelativeLayout)getView().findViewById(R.id.r3);
		r4=(RelativeLayout)getView().findViewById(R.id.r4);
		r5=(RelativeLayout)getView().findViewById(R.id.r5);
		r6=(RelativeLayout)getView().findViewById(R.id.r6);
		r7=(RelativeLayout)getView().findViewById(R.id.r7);
		
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		r1.setOnClickListener(this);
		r2.setOnClickListener(this);
		r3.setOnClickListener(this);
		r4.setOnClickListener(this);
		r5.setOnClickListener(this);
		r6.setOnClickListener(this);
		r7.setOnClickListener(this);
		touxiang.setOnClickListener(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent the layout root is returned unattached; the fragment manager adds it
		// to the container.
		View v=inflater.inflate(R.layout.personcenter, null);
		return v;
	}
	
	/**
	 * currentUser is read again each time the fragment returns to the foreground, so a login or
	 * logout done in another activity shows up on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(Myapplication.currentUser!=null){
			// The local drawable shows at once. displayImage then loads the icon path
			// asynchronously with the circular options and replaces it.
			touxiang.setImageResource(R.drawable.txx);
			nickname.setVisibility(View.VISIBLE);
			nickname.setText(Myapplication.currentUser.getNickName());
			li.setVisibility(View.GONE);
			imageLoader.displayImage(Myapplication.currentUser.getIconPath(), touxiang,Myapplication.options_circle);
		}else{
			// Logged out: the default avatar, no nickname, and the login/register block li made
			// visible again.
			touxiang.setImageResource(R.drawable.a14);
			nickname.setVisibility(View.GONE);
			li.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * r4, r6, login and register open for anyone. r1, r2, r3, r5 and r7 open only with a current
	 * user and otherwise show a short toast. touxiang opens XiugaiziliaoActivity only for a
	 * logged-in user and otherwise does nothing.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.r1:
			if(Myapplication.currentUser!=null){
				Intent i1=new Intent(getActivity(),Dingyue_my_Activity.class);		
				startActivity(i1);
			}else{
				ZGToastUtil.showShortToast(getActivity(), "请先登录");	
			}
			break;
		case R.id.r2:
			if(Myapplication.currentUser!=null){
				Intent i2=new Intent(getActivity(),ShoucangActivity.class);
				startActivity(i2);
			}else{
				ZGToastUtil.showShortToast(getActivity(), "请先登录");	
			}
			
			break;
		case  R.id.login:
			Intent i3=new Intent(getActivity(),Login.class);		
			startActivity(i3);
			break;
		case  R.id.register:
			Intent i4=new Intent(getActivity(),Register.class);		
			startActivity(i4);
			break;
		case  R.id.r3:
			if(Myapplication.currentUser!=null){
				Intent i5=new Intent(getActivity(),MypinglunActivity.class);
				startActivity(i5);	
			}else{
				ZGToastUtil.showShortToast(getActivity(), "请先登录");	
			}
			
			break;
		case  R.id.r4:
			Intent i6=new Intent(getActivity(),SettingActivity.class);
			startActivity(i6);	
			break;
		case  R.id.r5:
			if(Myapplication.currentUser!=null){
				Intent i7=new Intent(getActivity(),FankuiActivity.class);
				startActivity(i7);
			}else{
				ZGToastUtil.showShortToast(getActivity(), "请先登录");	
			}
	   
			break;
		case  R.id.touxiang:
			if(Myapplication.currentUser!=null){
				Intent i9=new Intent(getActivity(),XiugaiziliaoActivity.class);
				startActivity(i9);
			}
			break;
		case  R.id.r7:
			if(Myapplication.currentUser!=null){
				Intent i10=new Intent(getActivity(),Wodeshengqinglist_Avtivity.class);
				startActivity(i10);
			}else{
				ZGToastUtil.showShortToast(getActivity(), "请先登录");	
			}
			break;
		case  R.id.r6:
			Intent i8=new Intent(getActivity(),GuanyuwomenActivity.class);
			startActivity(i8);	
			break;
		default:
			break;
		}
		

	}
}
