/*
 * This builds the same five-part title bar as CustomTitleBar and reads the same
 * R.styleable.CustomTitleBar attributes, but inflates custom_title_bar_trans instead. init reads
 * every attribute, applies them to the inflated views, recycles the TypedArray and adds the tree
 * as child 0. Public setters change text and visibility afterwards, and the two listener setters
 * pick the text view or the image on each side by the shown flags at call time. MyOCRFragment uses
 * it, toggling the right text with setRightTextShown and attaching its logout action through
 * setPositiveListener.
 */
package com.solnero.imagetowrod.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.util.SizeUtil;

public class CustomTitleBarTrans extends RelativeLayout {

    // 左边按钮相关
    // 左边图片按钮是否显示
    private boolean leftImageButtonShown = false;
    // 左边图片按钮使用的图标
    private int leftImageButtonRes = R.mipmap.ic_launcher;
    // 左边textView是否打开，此标志指定是图片还是左边textView
    private boolean leftTextShown = false;
    // 左边TV的显示文字
    private String leftText = "";
    private int leftTextColor = android.graphics.Color.WHITE;
    /**
     * Sizes are stored in px, from getDimension or from SizeUtil.sp2px defaults.
     */
    private float leftTextSize;

    // 中间标题相关
    private TextView tvTitle;
    // 标题
    private String title = "Title";
    private float titleTextSize;
    private int titleTextColor = android.graphics.Color.WHITE;

    // 右边按钮相关
    // 右边图片按钮是否显示
    private boolean rightImageButtonShown = false;
    // 右边图片按钮图标
    private int rightImageButtonRes = R.mipmap.ic_launcher;
    // 右边textView是否打开，此标志指定是图片还是右边textView
    private boolean rightTextShown = false;
    // 右边TV的字符串
    private String rightText = "";
    private float rightTextSize;
    private int rightTextColor = android.graphics.Color.WHITE;

    private ImageView leftButton;
    private TextView leftTextView;
    private ImageView rightButton;
    private TextView rightTextView;


    /**
     * The one- and two-argument constructors chain here with null attrs and/or a 0 style; with
     * null attrs, every attribute read falls back to its default.
     */
    public CustomTitleBarTrans(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CustomTitleBarTrans(Context context) {
        this(context, null);
    }

    public CustomTitleBarTrans(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(AttributeSet attrs) {
        // This uses the CustomTitleBar styleable, so both bars accept the same XML attributes.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
        leftImageButtonShown=ta.getBoolean(R.styleable.CustomTitleBar_leftImageButtonShown, false);
        leftImageButtonRes=ta.getResourceId(R.styleable.CustomTitleBar_leftImageButtonRes, R.mipmap.ic_launcher);
        leftTextShown=ta.getBoolean(R.styleable.CustomTitleBar_leftTextShown, false);
        leftText=getAttrsString(ta, R.styleable.CustomTitleBar_leftText);
        leftTextColor=ta.getColor(R.styleable.CustomTitleBar_leftTextColor, android.graphics.Color.WHITE);
        // The fallback sizes are 14sp for the side texts and 18sp for the title, in px.
        leftTextSize=ta.getDimension(R.styleable.CustomTitleBar_leftTextSize, SizeUtil.sp2px(14f, getContext()));
        // With no title attribute, the title becomes "" and the "Title" field default is
        // discarded.
        title=getAttrsString(ta, R.styleable.CustomTitleBar_title);
        titleTextColor=ta.getColor(R.styleable.CustomTitleBar_titleTextColor, android.graphics.Color.WHITE);
        titleTextSize=ta.getDimension(R.styleable.CustomTitleBar_titleTextSize, SizeUtil.sp2px(18f, getContext()));
        rightImageButtonShown=ta.getBoolean(R.styleable.CustomTitleBar_rightImageButtonShown, false);
        rightImageButtonRes=ta.getResourceId(R.styleable.CustomTitleBar_rightImageButtonRes, R.mipmap.ic_launcher);
        rightTextShown=ta.getBoolean(R.styleable.CustomTitleBar_rightTextShown, false);
        rightText=getAttrsString(ta, R.styleable.CustomTitleBar_rightText);
        rightTextColor=ta.getColor(R.styleable.CustomTitleBar_rightTextColor, android.graphics.Color.WHITE);
        rightTextSize=ta.getDimension(R.styleable.CustomTitleBar_rightTextSize, SizeUtil.sp2px(14f, getContext()));

        //设置标题栏
        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_title_bar_trans, null);

        //设置左边按钮
        leftButton = view.findViewById(R.id.iv_per);
        // A false flag leaves the view at its layout-defined visibility and skips applying its
        // icon or text.
        if (leftImageButtonShown) {
            leftButton.setVisibility(VISIBLE);
            leftButton.setImageResource(leftImageButtonRes);

        }

        //设置左边TV
        leftTextView = view.findViewById(R.id.leftText);
        if (leftTextShown) {
            leftTextView.setVisibility(VISIBLE);
            setUpTextView(leftTextView, leftText, leftTextColor, leftTextSize);

        }
        //设置标题
        tvTitle = view.findViewById(R.id.title);
        // The title is always styled; side texts are styled only when their shown flag is true.
        setUpTextView(tvTitle, title, titleTextColor, titleTextSize);

        //设置右边按钮
        rightButton= view.findViewById(R.id.iv_next);
        if(rightImageButtonShown) {
            rightButton.setImageResource(rightImageButtonRes);
            rightButton.setVisibility(VISIBLE);

        }

        //设置右边TV
        rightTextView= view.findViewById(R.id.rightText);
        if(rightTextShown) {
            setUpTextView(rightTextView, rightText, rightTextColor, rightTextSize);
            rightTextView.setVisibility(VISIBLE);

        }

        // recycle spaces gained from AttributeSet
        ta.recycle();

        // 添加至子View
        addView(view, 0);
    }

    /**
     * This only changes the text; colour and size stay as set in init.
     */
    public void setTitle(String title) {
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    public void setLeftText(String leftText){

        this.leftText = leftText;
        leftTextView.setText(leftText);
    }

    public void setRightText(String rightText){

        this.rightText = rightText;
        rightTextView.setText(rightText);
    }
    /**
     * A missing attribute becomes "" rather than null.
     */
    private String getAttrsString(TypedArray ta, int index) {
        return ta.hasValue(index) ? ta.getString(index) : "";
    }

    private void setUpTextView(TextView tv, String text, int textColor,
                               float textSize) {
        tv.setText(text);
        tv.setTextColor(textColor);
        // textSize 是像素值（getDimension），按像素设置
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * The listener goes to the left text when leftTextShown is true at this moment, otherwise to
     * the left image; later visibility toggles do not move it.
     */
    public void setNegativeListener(OnClickListener negativeListener) {
        if (leftTextShown) {
            if (leftTextView != null) {
                // 左边view设置了文字则为其设置OnClickListener
                leftTextView.setOnClickListener(negativeListener);
            }
        } else {
            if (leftButton != null)
                leftButton.setOnClickListener(negativeListener);
        }
    }

    /**
     * The listener goes to the right text when rightTextShown is true now, otherwise to the right
     * image. In MyOCRFragment this is called before judgeLogin changes the flag, so the flag from
     * XML decides the target.
     */
    public void setPositiveListener(OnClickListener positiveListener) {
        if (rightTextShown) {
            if (rightTextView != null) {
                // 右边view设置了文字则为其设置OnClickListener
                rightTextView.setOnClickListener(positiveListener);
            }
        } else {
            if (rightButton != null)
                rightButton.setOnClickListener(positiveListener);
        }
    }

    /**
     * 左边按钮是否显示
     */
    public void setLeftImageButtonShown(boolean leftImageButtonShown) {
        this.leftImageButtonShown = leftImageButtonShown;
        if (leftImageButtonShown) {
            leftButton.setVisibility(VISIBLE);
        } else {
            leftButton.setVisibility(GONE);
        }
    }

    /**
     * 左边Text是否显示
     */
    public void setLeftTextShown(boolean leftTextShown) {
        this.leftTextShown = leftTextShown;
        if (leftTextShown) {
            leftTextView.setVisibility(VISIBLE);
        } else {
            leftTextView.setVisibility(GONE);
        }
    }

    /**
     * 右边按钮是否显示
     */
    public void setRightImageButtonShown(boolean rightImageButtonShown) {
        // This changes visibility only; the flag does not affect listener selection.
        this.rightImageButtonShown = rightImageButtonShown;
        if (rightImageButtonShown) {
            rightButton.setVisibility(VISIBLE);
        } else {
            rightButton.setVisibility(GONE);
        }
    }

    /**
     * 右边Text是否显示
     */
    public void setRightTextShown(boolean rightTextShown) {
        // This changes both the flag and the text's visibility; listeners already attached stay
        // where they are, and the right image is not touched.
        this.rightTextShown = rightTextShown;
        if (rightTextShown) {
            rightTextView.setVisibility(VISIBLE);
        } else {
            rightTextView.setVisibility(GONE);
        }
    }
}
