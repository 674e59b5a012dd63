/*
 * On-screen keyboard with a numeric panel and a letter panel, shown one at a time, that builds an
 * input string of at most 7 characters. onFinishInflate finds both panels among the inflated
 * children, gives them equal heights and registers this view as the click handler for every key.
 * onClick then appends a key's label, removes the last character, switches panels or reports that
 * input is finished. Each change to the text is pushed to the OnKeyboardListener, while setText
 * seeds the buffer without a callback.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvevan.tpm.R;

public class KeyboardView extends LinearLayout implements View.OnClickListener {
	/**
	 * Text typed so far; starts empty and is replaced by setText.
	 */
	private String inputText = "";
	private View numberLayout;
	private View letterLayout;
	private OnKeyboardListener listener;

	/**
	 * 在代码中使用
	 */
	public KeyboardView(Context context) {
		this(context, null);
	}

	/**
	 * 在XML中使用
	 */
	public KeyboardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 在XML中使用，指定style
	 */
	public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onClick(View v) {
		// All keys share this handler and are told apart by view id.
		switch (v.getId()) {

		case R.id.btn_hide_abc:
		case R.id.btn_key_hide:
			// Both hide buttons, one per panel, end input through the listener.
			listener.onKeyboardFinish(v);
			break;
		case R.id.btn_key_abc:
			numberLayout.setVisibility(View.GONE);
			letterLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_key_123:
			numberLayout.setVisibility(View.VISIBLE);
			letterLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_key_del:
		case R.id.btn_del_abc:
			// Removes one character; an empty or single-character buffer becomes empty, so
			// deleting on an empty buffer still reports an empty string.
			if (inputText.length() > 1) {
				inputText = inputText.substring(0, inputText.length() - 1);
			} else {
				inputText = "";
			}
			if (listener != null) {
				listener.onTextChanged(inputText);
			}
			break;
		case R.id.btn_key_1:
		case R.id.btn_key_2:
		case R.id.btn_key_3:
		case R.id.btn_key_4:
		case R.id.btn_key_5:
		case R.id.btn_key_6:
		case R.id.btn_key_7:
		case R.id.btn_key_8:
		case R.id.btn_key_9:
		case R.id.btn_key_000:
		case R.id.btn_key_300:
		case R.id.btn_key_600:
		case R.id.btn_key_0:
		case R.id.btn_key_q:
		case R.id.btn_key_w:
		case R.id.btn_key_e:
		case R.id.btn_key_r:
		case R.id.btn_key_t:
		case R.id.btn_key_y:
		case R.id.btn_key_u:
		case R.id.btn_key_i:
		case R.id.btn_key_o:
		case R.id.btn_key_p:
		case R.id.btn_key_a:
		case R.id.btn_key_s:
		case R.id.btn_key_d:
		case R.id.btn_key_f:
		case R.id.btn_key_g:
		case R.id.btn_key_h:
		case R.id.btn_key_j:
		case R.id.btn_key_k:
		case R.id.btn_key_l:
		case R.id.btn_key_z:
		case R.id.btn_key_x:
		case R.id.btn_key_c:
		case R.id.btn_key_v:
		case R.id.btn_key_b:
		case R.id.btn_key_n:
		case R.id.btn_key_m:
			// Every character key is a Button whose label is appended whole, so keys labelled 000,
			// 300 or 600 add three characters at once.
			Button key = (Button) v;
			// 超过7位不能输入
			if (inputText.length() + key.getText().length() <= 7) {
				// A key is accepted only while the text with its whole label stays within 7, so 6
				// digits take no "000".
				inputText += key.getText().toString();
			} else {
				// A rejected key leaves without a callback, so the listener sees no change.
				break;
			}
			if (listener != null) {
				listener.onTextChanged(inputText);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onFinishInflate() {
		// Runs once the XML children exist; both panels and every key id below must be present in
		// the inflated layout.
		numberLayout = findViewById(R.id.ll_keyboard_123);
		letterLayout = findViewById(R.id.ll_keyboard_abc);
		// Measures the letter panel with no constraints and gives the number panel that height, so
		// switching panels keeps the keyboard the same height.
		letterLayout
				.measure(
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		numberLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				letterLayout.getMeasuredHeight()));

		// Number-panel keys, including its delete and hide buttons.
		findViewById(R.id.btn_key_1).setOnClickListener(this);
		findViewById(R.id.btn_key_2).setOnClickListener(this);
		findViewById(R.id.btn_key_3).setOnClickListener(this);
		findViewById(R.id.btn_key_4).setOnClickListener(this);
		findViewById(R.id.btn_key_5).setOnClickListener(this);
		findViewById(R.id.btn_key_6).setOnClickListener(this);
		findViewById(R.id.btn_key_7).setOnClickListener(this);
		findViewById(R.id.btn_key_8).setOnClickListener(this);
		findViewById(R.id.btn_key_9).setOnClickListener(this);
		findViewById(R.id.btn_key_0).setOnClickListener(this);
		findViewById(R.id.btn_key_000).setOnClickListener(this);
		findViewById(R.id.btn_key_300).setOnClickListener(this);
		findViewById(R.id.btn_key_600).setOnClickListener(this);
		findViewById(R.id.btn_key_del).setOnClickListener(this);
		findViewById(R.id.btn_key_hide).setOnClickListener(this);

		findViewById(R.id.btn_key_abc).setOnClickListener(this);
		findViewById(R.id.btn_key_q).setOnClickListener(this);
		findViewById(R.id.btn_key_w).setOnClickListener(this);
		findViewById(R.id.btn_key_e).setOnClickListener(this);
		findViewById(R.id.btn_key_r).setOnClickListener(this);
		findViewById(R.id.btn_key_t).setOnClickListener(this);
		findViewById(R.id.btn_key_y).setOnClickListener(this);
		findViewById(R.id.btn_key_u).setOnClickListener(this);
		findViewById(R.id.btn_key_i).setOnClickListener(this);
		findViewById(R.id.btn_key_o).setOnClickListener(this);
		findViewById(R.id.btn_key_p).setOnClickListener(this);
		findViewById(R.id.btn_key_a).setOnClickListener(this);
		findViewById(R.id.btn_key_s).setOnClickListener(this);
		findViewById(R.id.btn_key_d).setOnClickListener(this);
		findViewById(R.id.btn_key_f).setOnClickListener(this);
		findViewById(R.id.btn_key_g).setOnClickListener(this);
		findViewById(R.id.btn_key_h).setOnClickListener(this);
		findViewById(R.id.btn_key_j).setOnClickListener(this);
		findViewById(R.id.btn_key_k).setOnClickListener(this);
		findViewById(R.id.btn_key_l).setOnClickListener(this);
		findViewById(R.id.btn_key_z).setOnClickListener(this);
		findViewById(R.id.btn_key_x).setOnClickListener(this);
		findViewById(R.id.btn_key_c).setOnClickListener(this);
		findViewById(R.id.btn_key_v).setOnClickListener(this);
		findViewById(R.id.btn_key_b).setOnClickListener(this);
		findViewById(R.id.btn_key_n).setOnClickListener(this);
		findViewById(R.id.btn_key_m).setOnClickListener(this);

		// Hide and delete buttons that onClick treats the same as btn_key_hide and btn_key_del,
		// plus the switch back to the number panel.
		findViewById(R.id.btn_hide_abc).setOnClickListener(this);
		findViewById(R.id.btn_del_abc).setOnClickListener(this);
		findViewById(R.id.btn_key_123).setOnClickListener(this);
	}

	public void setOnKeyboardListener(OnKeyboardListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the buffer without notifying the listener; later keys append to this value, and the
	 * 7-character cap counts it.
	 */
	public void setText(String str) {
		inputText = str;
	}

	public interface OnKeyboardListener {
		public void onTextChanged(String text);

		public void onKeyboardFinish(View v);
	}

}
