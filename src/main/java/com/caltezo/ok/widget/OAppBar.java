/*
 * Title bar that inflates a fixed layout into itself and fills it from XML attributes. The title
 * and subtitle share one color and size, and the back and action images show only when they are
 * configured. Any part whose text or image is missing is set to GONE. setTitle and setBackIcon can
 * show those parts again later, and the click setters attach listeners to the subtitle and the
 * action image.
 */
package com.caltezo.ok.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltezo.ok.R;

public class OAppBar extends AppBarLayout {
    private int imgDo;
    private String titleName;
    private String subTitleName;
    private boolean showBack;
    private int backSrc;
    private TextView subTitleView;
    private OnClickListener subTitleClickListener;
    private TextView titleView;
    private OBack backView;
    // Defaults for a bar made without attributes, the same as the attributes' defaults.
    private int titleColor = Color.WHITE;
    private float titleSize = 16;
    private ImageView doView;
    private OnClickListener imageDoClickListener;

    public OAppBar(Context context) {
        this(context, null);
    }

    public OAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OAppBar);
            titleName = a.getString(R.styleable.OAppBar_titleName);
            subTitleName = a.getString(R.styleable.OAppBar_subTitleName);
            titleColor = a.getColor(R.styleable.OAppBar_titleColor, Color.WHITE);

            // 读取 px 尺寸（默认 16sp），再换算回 sp 并取整
            titleSize = (int) (  a.getDimension(R.styleable.OAppBar_titleSize, (int) (16 * context.getResources().getDisplayMetrics().scaledDensity + 0.5f)  )  / context.getResources().getDisplayMetrics().scaledDensity + 0.5f );

            showBack = a.getBoolean(R.styleable.OAppBar_showBack, false);
            // The back icon shows only if showBack is true and this id is non-zero.
            backSrc = a.getResourceId(R.styleable.OAppBar_backSrc, 0);
            // 0 means there is no action image, and the image view is hidden.
            imgDo = a.getResourceId(R.styleable.OAppBar_imgDo, 0);
            a.recycle();
        }

        // Inflating with this as the root returns this bar, so every lookup below searches the
        // whole bar, and backView and bar_back are the same view.
        View llWidgetAppbar = View.inflate(getContext(), R.layout.lyt_bar_base, this);
        titleView = (TextView) llWidgetAppbar.findViewById(R.id.tv_title);
        subTitleView = (TextView) llWidgetAppbar.findViewById(R.id.tv_subTitle);
        backView = (OBack) findViewById(R.id.iv_back);

        // A missing title hides the view rather than leaving an empty gap.
        if (titleName != null) {
            titleView.setText(titleName);
        } else {
            titleView.setVisibility(GONE);
        }
        titleView.setTextColor(titleColor);
        // setTextSize takes sp, which is why the attribute was converted back. With scaledDensity
        // 2.75, the 16sp default becomes 44 px, then 44 / 2.75 + 0.5 = 16.5, which is cut to 16.
        titleView.setTextSize(titleSize);

        if (subTitleName != null) {
            subTitleView.setText(subTitleName);
        } else {
            subTitleView.setVisibility(GONE);
        }
        // The subtitle reuses the title's color and size; it has no attributes of its own.
        subTitleView.setTextColor(titleColor);
        subTitleView.setTextSize(titleSize);

        OBack bar_back = (OBack) llWidgetAppbar.findViewById(R.id.iv_back);
        if (showBack && backSrc != 0) {
            bar_back.setImageResource(backSrc);
        } else {
            bar_back.setVisibility(GONE);
        }

        doView = (ImageView) llWidgetAppbar.findViewById(R.id.iv_do);
        if (imgDo != 0) {
            doView.setImageResource(imgDo);
        } else {
            doView.setVisibility(GONE);
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // Null or empty text never hides the title, it only blanks it; non-empty text also shows a
        // title hidden at inflation.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(VISIBLE);
        }
        titleView.setText(title);
    }

    /**
     * 设置左边返回按钮的图标，可以不用在 xml 布局中指定
     */
    public void setBackIcon(int drawable) {
        // Shows the button even when showBack was false or backSrc was missing.
        backView.setImageResource(drawable);
        backView.setVisibility(VISIBLE);
    }

    public void setOnSubTitleClick(OnClickListener onClickListener) {
        subTitleClickListener = onClickListener;
        subTitleView.setOnClickListener(subTitleClickListener);
    }

    public void setOnImageDoClick(OnClickListener onClickListener) {
        imageDoClickListener = onClickListener;
        doView.setOnClickListener(imageDoClickListener);
    }
}
