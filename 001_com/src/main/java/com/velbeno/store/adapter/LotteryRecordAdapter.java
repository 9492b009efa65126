/*
 * Lists lottery prize records as inflated lottery_record_item rows, each showing the prize name
 * and the time the prize was created. All times are formatted with one pattern held by the
 * adapter. Rows carry no image, so the icon and recycle hooks do nothing.
 */
package com.velbeno.store.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeno.store.R;
import com.velbeno.store.bean.LotteryPrize2;
import com.velbeno.ui.MetroRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LotteryRecordAdapter extends MetroRecyclerView.MetroAdapter<LotteryRecordAdapter.RecordViewHolder> {

	public static final class RecordViewHolder extends MetroRecyclerView.MetroViewHolder {

		private TextView nameView;

		private TextView timeView;

		public RecordViewHolder(View itemView) {
			super(itemView);

			this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
			this.timeView = (TextView) itemView.findViewById(R.id.tv_time);
		}
	}

	/**
	 * The pattern gives minute precision in the default time zone. It is created once per adapter
	 * and reused for every row.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private Context context;

	private List<LotteryPrize2> records;

	public LotteryRecordAdapter(Context context, List<LotteryPrize2> records) {

		this.context = context;
		this.records = records;
	}

	@Override
	public void bindItem(RecordViewHolder holder, int position) {

		holder.nameView.setText(this.records.get(position).getPrizeName());

		// createTime goes to Date as milliseconds since the epoch.
		long timestamp = this.records.get(position).getCreateTime();
		// Zero or negative times leave the time view empty.
		if (timestamp > 0) {
			holder.timeView.setText(dateFormat.format(new Date(timestamp)));
		} else {
			// The text must be cleared here, or a reused row would keep the previous record's
			// time.
			holder.timeView.setText("");
		}
	}

	@Override
	public void bindIcon(RecordViewHolder holder, int position) {
	}

	@Override
	public void recycleItem(RecordViewHolder holder) {
	}

	@Override
	public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with the parent and attachToRoot false applies the layout's own params without
		// adding the view to the parent.
		View view = LayoutInflater.from(context).inflate(R.layout.lottery_record_item, parent, false);

		return new RecordViewHolder(view);
	}

	@Override
	public int getItemCount() {

		return records == null ? 0 : records.size();
	}

}
