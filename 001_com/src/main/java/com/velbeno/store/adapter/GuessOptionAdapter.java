/*
 * Lists the answer options of an activity's guessing question as text rows. The option whose id
 * equals selectedValue is drawn in a highlight colour. Every other row is reset to the colours
 * captured when its holder was made, so a reused holder doesn't keep a highlight. type only sets
 * the row width at creation time, and the image hooks are empty because the rows carry only text.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.R;
import com.velbeno.store.bean.ActivityItem;
import com.velbeno.store.widget.GuessOptionItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

public class GuessOptionAdapter extends MetroRecyclerView.MetroAdapter {
    private Context context;
    private List<ActivityItem.Option> options;
    /**
     * 2 picks the fun-option width; any other value uses the game width.
     */
    private int type;
    /**
     * Id of the chosen option, fixed at construction; null or empty highlights nothing.
     */
    private String selectedValue;

    @Override
    public void bindItem(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindDetail((GuessOptionHolder) holder, position);
    }

    @Override
    public void recycleItem(MetroRecyclerView.MetroViewHolder holder) {
        clearImage((GuessOptionHolder) holder);
    }

    @Override
    public void bindIcon(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindImage((GuessOptionHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public GuessOptionAdapter(Context context, List<ActivityItem.Option> options,
    		int type, String selectedValue) {
        this.context = context;
        this.options = options;
        this.type = type;
        this.selectedValue = selectedValue;
    }

	public void bindDetail(GuessOptionHolder holder, int position) {
		ActivityItem.Option option = options.get(position);
        holder.optionView.setText(option.getText());
        // ParamUtils.isEmpty is checked first, so equals is never called on a null value.
        if (!ParamUtils.isEmpty(selectedValue) && selectedValue.equals(option.getId())) {
            holder.optionView.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));
		} else {
            // Restores the colours saved when the holder was made; a recycled row may have been
            // highlighted before.
            holder.optionView.setTextColor(holder.defaultTextColors);
		}
	}

	public void bindImage(GuessOptionHolder holder, int position) {
	}

	public void clearImage(GuessOptionHolder holder) {
	}

    public GuessOptionHolder createHolder(ViewGroup parent, int viewType) {
        View optionView = LayoutInflater.from(context)
                .inflate(R.layout.launch_schedule_guess_option_item, parent, false);
        // Inflating with the parent and attachToRoot false gives the view layout params, so only
        // the width needs changing here.
        ViewGroup.LayoutParams params = optionView.getLayoutParams();
        if (type == 2) {
       	 params.width = context.getResources().getDimensionPixelOffset(R.dimen.launch_guess_option_fun_width) ;
		} else {
			params.width = context.getResources().getDimensionPixelOffset(R.dimen.launch_guess_option_game_width) ;
		}
        return new GuessOptionHolder(optionView);
    }

	@Override
	public int getItemCount() {
		// Expects a non-null options list.
		return options.size();
	}

	public static class GuessOptionHolder extends MetroRecyclerView.MetroViewHolder {
        private GuessOptionItemView optionView;
        private ColorStateList defaultTextColors;

        public GuessOptionHolder(View view) {
            super(view);
            optionView = (GuessOptionItemView)view.findViewById(R.id.option_name);
            // Captured once per holder, before any highlight is applied, so it holds the layout's
            // own colours.
            defaultTextColors = optionView.getTextColors();
        }
    }
}
