/*
 * A title bar widget that inflates its layout into itself, caches the child views and starts
 * hidden. Most setters that show a part (title, subtitle, back icon, right buttons, selector) also
 * make the whole bar visible and attach a click listener. Each listener reads the ITitleBar set by
 * setTitleBar when the click happens, so the listener can be registered before or after the
 * setters run. The layout ids may be absent, which leaves fields null, so most setters check for
 * null first.
 */
package com.pelrivik.android.base.coustom.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.pelrivik.android.base.R;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.L;

/**
 * 自定义控件头部-带背景颜色
 */
public class PTitleBarView extends RelativeLayout {
    /**
     * Kept from the constructor; setPageStyle resolves its colors and back drawable through it.
     */
    protected Context context;
    protected RelativeLayout rootLayout;
    protected FrameLayout rightParentLayout;
    protected TextView title, subTitle, rightBtn, rightBtn2;
    protected ImageView leftBtn;
    protected CheckBox selector;
    protected ImageView leftDot, rightDot, rightDot2;
    protected FrameLayout rightCustomLayout;
    /**
     * Every click handler reads this field at click time; while it is null, clicks do nothing,
     * except in setBackDrawable, which falls back to its own callback.
     */
    protected ITitleBar titleBar;

    /**
     * buildScaleAnimation replaces this instance on each call, so the set built here is never
     * started itself.
     */
    AnimationSet animationSet = new AnimationSet(true);

    public PTitleBarView(Context context) {
        super(context);
        initView(context);
    }

    public PTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PTitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors end here. Inflating with this as root attaches the layout's children
     * directly into this RelativeLayout. findViewById returns null for ids the layout lacks. Any
     * throwable from inflation or a cast is printed and swallowed, leaving the remaining fields
     * null. Hiding the bar last keeps it hidden until a setter shows it.
     */
    private void initView(Context context) {
        this.context = context;
        try {
            // getContext() is the context the View superclass stored, and the field set just above
            // serves as the fallback.
            if (getContext() == null) {
                LayoutInflater.from(this.context).inflate(this.getLayoutResId(), this);
            } else {
                LayoutInflater.from(getContext()).inflate(this.getLayoutResId(), this);
            }
            rootLayout = (RelativeLayout) findViewById(R.id.p_title_bar_root_layout);
            rightParentLayout = (FrameLayout) findViewById(R.id.p_title_bar_right_layout);
            title = (TextView) findViewById(R.id.p_title_bar_title);
            subTitle = (TextView) findViewById(R.id.p_title_bar_title2);
            leftBtn = findViewById(R.id.p_title_bar_left_btn);
            rightBtn = findViewById(R.id.p_title_bar_right_btn);
            rightBtn2 = findViewById(R.id.p_title_bar_right_btn2);
            rightCustomLayout = (FrameLayout) findViewById(R.id.vg_right_custom);
            selector = findViewById(R.id.p_title_bar_selector);
            leftDot = findViewById(R.id.p_title_bar_left_dot);
            rightDot = findViewById(R.id.p_title_bar_right_dot);
            rightDot2 = findViewById(R.id.p_title_bar_right_dot2);
            setVisibility(GONE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses can supply another layout; it needs the same ids, and matching view types for the
     * casted fields, or initView stops at the first failing cast.
     */
    protected int getLayoutResId() {
        return R.layout.p_view_titlebar_layout;
    }

    public TextView getPageRight() {
        return rightBtn;
    }

    public FrameLayout getRightParentView() {
        return rightParentLayout;
    }

    /**
     * Returns an empty string when the layout has no right button.
     */
    public String getRightText() {
        if (null == rightBtn) {
            return "";
        }
        return (String) rightBtn.getText();
    }

    public TextView getSubTitle() {
        return subTitle;
    }

    /**
     * The drawable is replaced only if resId resolves. On click the shared titleBar wins, and the
     * callback given here is used only when no titleBar is set.
     */
    public void setBackDrawable(final Context context, int resId, final ITitleBar callback) {
        if (null == leftBtn) {
            return;
        }
        Drawable backDrawable = CommonUtil.getDrawable(context, resId);
        if (null != backDrawable) {
            leftBtn.setImageDrawable(backDrawable);
        }
        leftBtn.setVisibility(VISIBLE);
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != titleBar) {
                    titleBar.onTitleLeftClick();
                } else {
                    callback.onTitleLeftClick();
                }
            }
        });
        setVisibility(VISIBLE);
    }

    /**
     * Applies the background to the inner root layout rather than to this view, and logs which
     * case occurred.
     */
    public void setBackground(int resid) {
        if (null != rootLayout) {
            L.logDebug("test >>>  null != mLayout");
            rootLayout.setBackgroundResource(resid);
        } else {
            L.logDebug("test >>>  null == mLayout");
        }
    }

    /**
     * The argument goes straight to setBackgroundColor, so it is used as an ARGB color value, such
     * as one returned by ContextCompat.getColor.
     */
    public void setBackgroundColorResource(int resid) {
        if (null != rootLayout) {
            rootLayout.setBackgroundColor(resid);
        }
    }

    public void setGone() {
        setVisibility(GONE);
    }

    /**
     * Ignores context and iconRid and shows rid as the subtitle through setSubPageTitle(int),
     * which also makes it bold.
     */
    public void setLeftText(Context context, int rid, int iconRid) {
        setSubPageTitle(rid);
    }

    public void setMediaEditClickable(boolean enable) {
        if (null != rightBtn) {
            rightBtn.setClickable(enable);
        }
    }

    /**
     * Shows the check box with a short pop animation and forwards each check change to titleBar.
     * Each call replaces the previous change listener.
     */
    public void setMediaSelectChanged() {
        if (selector == null) {
            return;
        }
        selector.setVisibility(VISIBLE);
        selector.startAnimation(buildScaleAnimation());
        selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != titleBar) {
                    titleBar.onTitleCheckChanged(isChecked);
                }
            }
        });
        setVisibility(VISIBLE);
    }

    public void setPSubTitletGone() {
        subTitle.setVisibility(GONE);
    }

    /**
     * resId -1 keeps the current image, 0 clears it, and any other id sets the image and then a
     * horizontal padding of default_margin. Unlike setBackDrawable, the click has no fallback
     * callback.
     */
    public void setPageLeftBackDrawable(Context context, int resId) {
        if (null == leftBtn) {
            return;
        }
        if (-1 != resId) {
            if (0 == resId) {
                leftBtn.setImageResource(0);
            } else {
                // The drawable is loaded only to confirm that the id resolves. The image is then
                // set by id.
                if (null != CommonUtil.getDrawable(context, resId)) {
                    leftBtn.setImageResource(resId);
                }
                try {
                    // A missing dimension only skips the padding; the button is still shown and
                    // wired below.
                    int padding = context.getResources().getDimensionPixelOffset(R.dimen.default_margin);
                    leftBtn.setPadding(padding, 0, padding, 0);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        leftBtn.setVisibility(VISIBLE);
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != titleBar) {
                    titleBar.onTitleLeftClick();
                }
            }
        });
        setVisibility(VISIBLE);
    }

    /**
     * colotId is a color resource resolved against the button's own context, and the color filter
     * tints the back icon.
     */
    public void setPageLeftBackDrawableTint(@ColorRes int colotId) {
        if (null == leftBtn) {
            return;
        }
        leftBtn.setColorFilter(ContextCompat.getColor(leftBtn.getContext(), colotId));
    }

    public void setPageLeftGone() {
        if (null != leftBtn) {
            leftBtn.setVisibility(GONE);
        }
    }

    /**
     * Zeroing the subtitle padding undoes the 18dp left inset that setSubPageTitle adds while the
     * back button is gone.
     */
    public void setPageLeftVisible() {
        if (null != leftBtn) {
            leftBtn.setVisibility(View.VISIBLE);
        }
        subTitle.setPadding(0, 0, 0, 0);
    }

    public void setPageRight2Gone() {
        if (null != rightBtn2) {
            rightBtn2.setVisibility(GONE);
        }
    }

    public void setPageRight2Visiable() {
        if (null != rightBtn2) {
            rightBtn2.setVisibility(VISIBLE);
        }
    }

    /**
     * The same convention as the back icon: resId -1 keeps the icon, 0 removes the compound
     * drawables, and any other id places the drawable at the start side. stringId -1 keeps the
     * current text. The click goes to onTitleRightClick.
     */
    public void setPageRightBtn(Context context, int resId, int stringId) {
        if (null == rightBtn) {
            return;
        }
        rightBtn.setClickable(true);
        if (-1 != resId) {
            if (0 == resId) {
                rightBtn.setCompoundDrawables(null, null, null, null);
            } else {
                try {
                    Drawable drawable = CommonUtil.getDrawable(context, resId);
                    if (null != drawable) {
                        // setCompoundDrawables draws nothing without explicit bounds, so on KitKat
                        // and earlier the bounds are set from the minimum size and the icon goes
                        // on the left. Later versions use the start side with intrinsic bounds.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                    drawable.getMinimumHeight());
                            rightBtn.setCompoundDrawables(drawable, null, null, null);
                        } else {
                            rightBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        if (-1 != stringId) {
            rightBtn.setText(stringId);
        }
        rightBtn.setVisibility(VISIBLE);
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != titleBar) {
                    titleBar.onTitleRightClick();
                }
            }
        });
        setVisibility(VISIBLE);
    }

    /**
     * Mirrors setPageRightBtn for the second button, without the API-level branch or the
     * try/catch, and routes clicks to onTitleRightSecondClick.
     */
    public void setPageRightBtn2(Context context, int resId, int stringId) {
        if (null == rightBtn2) {
            return;
        }
        rightBtn2.setClickable(true);
        if (-1 != resId) {
            if (0 == resId) {
                rightBtn2.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable drawable = CommonUtil.getDrawable(context, resId);
                if (null != drawable) {
                    rightBtn2.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                }
            }
        }
        if (-1 != stringId) {
            rightBtn2.setText(stringId);
        }
        rightBtn2.setVisibility(VISIBLE);
        rightBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != titleBar) {
                    titleBar.onTitleRightSecondClick();
                }
            }
        });
        setVisibility(VISIBLE);
    }

    /**
     * 设置第二个按钮的动画
     *
     * @param anim
     */
    public void setPageRightBtn2Anim(Animation anim) {
        if (null != rightBtn2) {
            rightBtn2.setAnimation(anim);
        }
    }

    public void setPageRightBtnColor(int color) {
        if (null != rightBtn) {
            rightBtn.setTextColor(color);
        }
    }

    public void setPageRightGone() {
        if (null != rightBtn) {
            rightBtn.setVisibility(GONE);
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout, unlike setPageRightGone. It also stops
     * clicks until setPageRightVisible restores them.
     */
    public void setPageRightInVisible() {
        if (null == rightBtn) {
            return;
        }
        rightBtn.setVisibility(INVISIBLE);
        rightBtn.setClickable(false);
    }

    public void setPageRightVisible() {
        if (null == rightBtn) {
            return;
        }
        rightBtn.setVisibility(VISIBLE);
        rightBtn.setClickable(true);
    }

    /**
     * Applies a fixed scheme: root background c5, title color font_color_write and the ic_back
     * icon. It changes nothing unless the root, the title and the back button all exist.
     */
    public void setPageStyle() {
        if (null == rootLayout) {
            return;
        }
        if (null == title) {
            return;
        }
        if (null == leftBtn) {
            return;
        }
        rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.c5));
        title.setTextColor(ContextCompat.getColor(context, R.color.font_color_write));
        Drawable drawable = CommonUtil.getDrawable(context, R.drawable.ic_back);
        if (null != drawable) {
            leftBtn.setImageDrawable(drawable);
        }
    }

    /**
     * The title and subtitle are used as alternatives. This shows the title and hides the
     * subtitle, and setSubPageTitle does the reverse. Both title overloads route clicks to
     * onTitleClick.
     */
    public void setPageTitle(String titleStr) {
        if (null == title) {
            return;
        }
        if (null == subTitle) {
            return;
        }
        title.setText(titleStr);
        title.setVisibility(VISIBLE);
        subTitle.setVisibility(GONE);
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != titleBar) {
                    titleBar.onTitleClick();
                }
            }
        });
        setVisibility(VISIBLE);
    }

    public void setPageTitle(int rid) {
        if (null == title) {
            return;
        }
        if (null == subTitle) {
            return;
        }
        title.setText(rid);
        title.setVisibility(VISIBLE);
        subTitle.setVisibility(GONE);
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != titleBar) {
                    titleBar.onTitleClick();
                }
            }
        });
        setVisibility(VISIBLE);
    }

    /**
     * Inflating with no parent means the layout root's layout_ attributes are not applied when it
     * is added here. Each call adds another child without removing earlier ones, and the bar's
     * visibility is not changed. Clicks on the inflated view go to onTitleRightTextClick.
     */
    public void setRightCustomLayout(int layout) {
        if (null == rightCustomLayout) {
            return;
        }
        View view = inflate(getContext(), layout, null);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != titleBar) {
                    titleBar.onTitleRightTextClick();
                }
            }
        });
        rightCustomLayout.addView(view);
    }

    public void setRightCustomLayoutVisible(boolean visible) {
        if (visible) {
            rightCustomLayout.setVisibility(View.VISIBLE);
        } else {
            rightCustomLayout.setVisibility(View.GONE);
        }
    }

    public void setSelectClickable(boolean enable) {
        if (null != selector) {
            selector.setClickable(enable);
        }
    }

    /**
     * The 18dp left inset depends on the back button's visibility at call time. Calling
     * setPageLeftGone first gives the inset, while calling it afterwards leaves the subtitle
     * unpadded. setText failures are printed and the subtitle is still shown.
     */
    public void setSubPageTitle(String val) {
        if (null == subTitle) {
            return;
        }
        if (null == title) {
            return;
        }
        if (null == leftBtn) {
            return;
        }
        try {
            subTitle.setText(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        subTitle.setVisibility(VISIBLE);
        title.setVisibility(GONE);
        if (leftBtn.getVisibility() == GONE) {
            subTitle.setPadding(DeviceUtils.dpToPx(18.0F), 0, 0, 0);
        }
        subTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != titleBar) {
                    titleBar.onTitleClick();
                }
            }
        });
        setVisibility(VISIBLE);
    }

    public void setSubPageTitleSize(int size) {
        if (null != subTitle) {
            subTitle.setTextSize(size);
        }
    }

    public void setSubPageTitleTypeface(Typeface typeface) {
        if (null != subTitle) {
            subTitle.setTypeface(typeface);
        }
    }

    public void setSubTitleColor(int color) {
        if (null == subTitle) {
            return;
        }
        subTitle.setTextColor(color);
    }

    /**
     * Colors the title and both right buttons but not the subtitle, which has its own setter,
     * setSubTitleColor.
     */
    public void setTextColor(int color) {
        if (null != title) {
            title.setTextColor(color);
        }
        if (null != rightBtn) {
            rightBtn.setTextColor(color);
        }
        if (null != rightBtn2) {
            rightBtn2.setTextColor(color);
        }
    }

    /**
     * Can be called at any time, because each click handler looks the listener up only when it
     * fires.
     */
    public void setTitleBar(ITitleBar bar) {
        titleBar = bar;
    }

    /**
     * This variant sets the text color, and a text size in scaled pixels through
     * setTextSize(float). It uses the drawable as the button background instead of a start icon,
     * and resId 0 here leaves the background unchanged rather than clearing it.
     */
    public void setPageRightBtn2(Context context, int resId, int stringId, int color, float fontSize) {
        if (null == rightBtn2) {
            return;
        }
        rightBtn2.setTextColor(color);
        rightBtn2.setTextSize(fontSize);
        rightBtn2.setClickable(true);
        if (-1 != resId) {
            if (0 != resId) {
                Drawable drawable = CommonUtil.getDrawable(context, resId);
                if (null != drawable) {
                    rightBtn2.setBackground(drawable);
                }
            }
        }
        if (-1 != stringId) {
            rightBtn2.setText(stringId);
        }
        rightBtn2.setVisibility(VISIBLE);
        rightBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != titleBar) {
                    titleBar.onTitleRightSecondClick();
                }
            }
        });
        setVisibility(VISIBLE);
    }

    /**
     * stringId -1 keeps the existing text. Unlike the String overload, this always forces a bold
     * typeface, which overrides an earlier setSubPageTitleTypeface call.
     */
    public void setSubPageTitle(int id) {
        if (null == subTitle) {
            return;
        }
        if (null == title) {
            return;
        }
        if (null == leftBtn) {
            return;
        }
        if (-1 != id) {
            subTitle.setText(id);
        }
        subTitle.setVisibility(VISIBLE);
        subTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setVisibility(GONE);
        if (leftBtn.getVisibility() == GONE) {
            subTitle.setPadding(DeviceUtils.dpToPx(18.0F), 0, 0, 0);
        }
        subTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != titleBar) {
                    titleBar.onTitleClick();
                }
            }
        });
        setVisibility(VISIBLE);
    }

    /**
     * 设置右边按钮颜色
     */
    public void setPageRightBtn(Context context, int resId, int stringId, int color) {
        // The color is applied before delegating, and the delegate keeps it unless the text color
        // is changed later.
        if (null == rightBtn) {
            return;
        }
        rightBtn.setTextColor(color);
        setPageRightBtn(context, resId, stringId);
    }

    /**
     * A new set is built on every call, so each selector show starts from a fresh animation. It
     * scales from 1 to 1.15 around the view's center over 100 ms. setFillAfter keeps the selector
     * drawn at 1.15 size after the animation ends.
     */
    private AnimationSet buildScaleAnimation() {
        if (animationSet == null) {
            return null;
        }
        //弹起来
        animationSet = new AnimationSet(true);
        ScaleAnimation scale =
                new ScaleAnimation(1f, 1.15f, 1, 1.15f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(100);
        animationSet.addAnimation(scale);
        animationSet.setFillAfter(true);
        return animationSet;
    }
}
