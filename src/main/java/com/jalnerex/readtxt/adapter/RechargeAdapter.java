/*
 * Shows one recharge option per entry in Const.money, with the amount in 元 and the matching
 * Const.gold value in 金币. The cell whose index equals selPosition gets the selected background.
 * setSeclection only stores the index, and cells pick it up the next time getView builds them.
 */
package com.jalnerex.readtxt.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.util.ImageUitl;

public class RechargeAdapter extends BaseAdapter {

	public RechargeAdapter(Context context) {
		this.context=context;
	}
	
	private Context context;
	/**
	 * Defaults to 0, so the first option looks selected until setSeclection is called.
	 */
	private int selPosition;
	
	public void setSeclection(int position) {
		selPosition = position;
	}
	
	@Override
	public int getCount() {
		return Const.money.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=LayoutInflater.from(context).inflate(R.layout.recharge_view, null);
		view.setLayoutParams(new AbsListView.LayoutParams(
				Const.ScreenWidth / 3 - 20, (int) ((Const.ScreenWidth / 3 - 20) / 13f * 8)));
		TextView txt=(TextView)view.findViewById(R.id.recharge_txt);
		TextView goldTxt=(TextView)view.findViewById(R.id.money_txt);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(18));
		goldTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(22));
		ImageView rechargeBg=(ImageView)view.findViewById(R.id.recharge_item_iv);
		if(selPosition==position){
			rechargeBg.setImageResource(R.drawable.moneybg_sel);
		}else{
			rechargeBg.setImageResource(R.drawable.moneybg);
		}
		if(position<10){
			// Const.gold needs an entry for every index of Const.money, because getCount uses
			// money's length.
			txt.setText(Const.money[position]+"  元");
			goldTxt.setText(Const.gold[position]+" 金币");
		}else{
			txt.setText(Const.money[position] + "  元");
			goldTxt.setText(Const.gold[position]+" 金币");
		}
		return view;
	}

}
