/*
 * Appends one row per tips item, joining the item's text pieces into one string in which pieces
 * marked thick get a bold span. Items with no messages are skipped, and existing rows are never
 * removed first. When an item has a link and a positive width and height, the row's image is sized
 * to that aspect ratio at a fixed dimension width and is then loaded from the link.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.tpm.R;

import java.util.List;

import unnamed.AppUtil;
import unnamed.ImageUtils;
import unnamed.StringUtils;
import unnamed.TipsInfoMode;
import unnamed.UiHelper;

public class CTipsContentView extends LinearLayout {

  public CTipsContentView(Context context) {
    super(context);
  }

  public CTipsContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CTipsContentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setTipsInfo(TipsInfoMode mode) {
    for (TipsInfoMode.TipsItem item : mode.content) {
      List<TipsInfoMode.TipsMessage> message = item.show_msg;
      if (AppUtil.isEmpty(message)) {
        continue;
      }
      SpannableStringBuilder builder = new SpannableStringBuilder();
      // Running offset where the next piece starts, so each span covers exactly its piece; pieces
      // of length 3 and 5 put the second span at 3 to 8.
      int i = 0;
      for (TipsInfoMode.TipsMessage msg : message) {
        builder.append(msg.msg);
        if (msg.thick == 1) { //粗体
          builder.setSpan(new StyleSpan(Typeface.BOLD), i, i + msg.msg.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        i += msg.msg.length();
      }

      LayoutInflater inflater = LayoutInflater.from(getContext());
      View itemView = inflater.inflate(R.layout.list_item_tips_info, this, false);
      TextView tv = (TextView) itemView.findViewById(R.id.tv_tips_info);
      tv.setText(builder);

      if (!StringUtils.isBlank(item.link) && item.height > 0 && item.width > 0) {
        ImageView ivTips = (ImageView) itemView.findViewById(R.id.iv_tips_info);
        int margin = UiHelper.getDimenPixels(R.dimen.margin_dpi_240);
        // Scales the fixed width by the item's aspect ratio in integer math; a 300-pixel width
        // with an item 200 wide and 100 high gives 150. The positive width check above keeps this
        // division from dividing by zero.
        int height = margin * item.height / item.width;
        // Through this class's superclass, LayoutParams here is LinearLayout.LayoutParams, so the
        // image's parent in the item layout must supply that type.
        LayoutParams lpot = (LayoutParams) ivTips.getLayoutParams();
        lpot.height = height;
        ivTips.setLayoutParams(lpot);
        ivTips.setVisibility(VISIBLE);
        ImageUtils.loadImage(item.link, ivTips);
      }
      addView(itemView);
    }
  }


}
