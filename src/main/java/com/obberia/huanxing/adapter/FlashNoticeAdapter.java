/*
 * Lists apps given as AppInfo items and lets the user switch each one on or off. Each choice is
 * kept in a string array in SharedPre, parallel to the app list. The constructor seeds that array
 * with "!!" on first run and derives noticeColor from it. getView paints each row from
 * noticeColor; a tap flips both arrays, saves the strings and redraws. Switching a row off also
 * stops FlashService.
 */
package com.obberia.huanxing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.AppInfo;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.service.FlashService;
import com.obberia.huanxing.views.myview.RippleView;

import java.util.List;

public class FlashNoticeAdapter extends BaseAdapter {
	private List<AppInfo> mlistAppInfo = null;
	LayoutInflater infater = null;
	Context context;
	/**
	 * One entry per app position: "!!" when off, or "%package%label" when on.
	 */
	String [] notice;
	String [] notice2;
	 int [] noticeColor;
	
	
	public FlashNoticeAdapter(Context context, List<AppInfo> apps) {
		this.context = context;
		infater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mlistAppInfo = apps;
		// On first run every entry is set to "!!" and saved. The array is then non-empty, so the
		// block below always runs and rebuilds noticeColor.
		if(SharedPre.getInstance().GetflashNotice().length<=0){
			notice = new String[mlistAppInfo.size()];
			noticeColor=new int[mlistAppInfo.size()];
	    	   for(int i = 0; i < notice.length; i ++){
	    		   notice[i] = "!!";
	    		   noticeColor[i]=0;
	    	   }
			 SharedPre.getInstance().SetflashNotice(notice);
		}
			if(SharedPre.getInstance().GetflashNotice().length>0){
				// noticeColor holds each row's background colour: 0 for off, 0x44ffffff for on. The
				// loop runs over the app count, so the stored array must be at least that long and
				// in the same order as apps.
				noticeColor=new int[mlistAppInfo.size()];
				 notice= SharedPre.getInstance().GetflashNotice();
	    		   for(int j = 0; j < noticeColor.length; j ++){
	    			   if(notice[j].equals("!!")){
	    			   noticeColor[j]=0 ;
	    			      }else{
	    				noticeColor[j]=0x44ffffff; 
	    			 } 
	    		   }
	    	   
	       }
		}
	
	@Override
	public int getCount() {
		return mlistAppInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mlistAppInfo.get(position);
	}

	/**
	 * Every row reports the same id, 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		View view;
		final ViewHolder holder;
		// A recycled view without a ViewHolder tag is not reused; a fresh row is inflated instead.
		if (convertview != null) {
			if (convertview.getTag() != null) {
				view = convertview;
				holder = (ViewHolder) convertview.getTag();
			} else {
				view = infater.inflate(R.layout.app_show_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			}
		} else {
			view = infater.inflate(R.layout.app_show_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}

		mlistAppInfo.size();
		final AppInfo appInfo = (AppInfo) getItem(position);

		holder.appIcon.setImageDrawable(appInfo.getAppIcon());			
			holder.tvAppLabel.setText(appInfo.getAppLabel());				
			// The background comes from noticeColor on every bind, so recycled rows show the
			// current on or off state.
			holder.rippleView.setBackgroundColor(noticeColor[position]);
			
		holder.rippleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final AppInfo appInfo = (AppInfo) getItem(position);
				
			// Off to on stores the app as "%" + package + "%" + label, for example package
			// "com.example.mail" with label "Mail" gives "%com.example.mail%Mail"; on to off stops
			// FlashService and restores "!!". Both branches save the whole array.
			if(noticeColor[position]== 0){
				noticeColor[position]= 0x44ffffff;
				notifyDataSetChanged();
				notice[position]="%"+appInfo.getPkgName()+"%"+appInfo.getAppLabel();
				SharedPre.getInstance().SetflashNotice(notice);
		            	System.out.println(appInfo.getPkgName()+appInfo.getAppLabel());
			 }
			else{
				Intent intent=new Intent(context,FlashService.class);
	             context.stopService(intent);
	             noticeColor[position]=0;
					notifyDataSetChanged();
					notice[position]="!!";
					
					SharedPre.getInstance().SetflashNotice(notice);
				}
			}
		});
		return view;
	}
	
	
	/**
	 * Looks up the row's icon, label and clickable RippleView once per inflated view.
	 */
	class ViewHolder {
		ImageView appIcon;
		TextView tvAppLabel;
		RippleView rippleView;
		public ViewHolder(View view) {
			appIcon = (ImageView) view.findViewById(R.id.imgApp);
			tvAppLabel = (TextView) view.findViewById(R.id.tvAppLabel);
			rippleView=(RippleView) view.findViewById(R.id.app_linear);
		}
	}
}
