/*
 * Stand-in for the ActionBar widget library (com.markupartist.android.widget.ActionBar), which no
 * registry here serves. Written from the app's calls: a row with a home button, a title and the
 * action buttons, each button showing its drawable and doing what its IntentAction holds.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBar extends LinearLayout {

	private ImageButton home;
	private TextView title;
	private LinearLayout actions;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		home = new ImageButton(context);
		home.setVisibility(GONE);
		addView(home, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		title = new TextView(context);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setSingleLine(true);
		addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		actions = new LinearLayout(context);
		addView(actions, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setHomeAction(IntentAction action) {
		home.setImageResource(action.drawable);
		home.setOnClickListener(action);
		home.setVisibility(VISIBLE);
	}

	public void addAction(IntentAction action) {
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(action.drawable);
		button.setOnClickListener(action);
		actions.addView(button);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/** The button of the index-th added action (0 is the first). */
	public View getViewAt(int index) {
		return actions.getChildAt(index);
	}

	public interface ClickAction {
		void onClick();
	}

	/** A button's action: a tap starts the intent, or calls the ClickAction. */
	public static class IntentAction implements View.OnClickListener {

		private Context context;
		private Intent intent;
		private ClickAction click;
		private int drawable;

		public IntentAction(Context context, Intent intent, int drawable) {
			this.context = context;
			this.intent = intent;
			this.drawable = drawable;
		}

		public IntentAction(Context context, ClickAction click, int drawable) {
			this.context = context;
			this.click = click;
			this.drawable = drawable;
		}

		@Override
		public void onClick(View view) {
			if (click != null) {
				click.onClick();
			} else {
				context.startActivity(intent);
			}
		}
	}
}
