package com.sybetia.pczylove.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.sybetia.pczylove.R;

import java.util.ArrayList;

/**
 * 滚轮选择器：竖直滚动的文字列表，中间一行为选中行，上下两条线标出。
 * 拖动时回调 selecting，停在某一行时回调 endSelect；行号即 setData 传入列表中的下标。
 * 属性见 attrs NumberPicker：文字颜色与大小（普通/选中）、行高 unitHight、可见行数 itemNumber、
 * 线色 lineColor、渐隐遮罩高 maskHight、noEmpty（不停在空文字行）、isEnable（可否拖动）。
 */
public class ScrollerNumberPicker extends View {

	private ArrayList<String> data = new ArrayList<String>();
	/** 当前选中行 */
	private int selected = 0;
	/** 列表顶端相对选中线的滚动量，px：第 i 行居中时为 i * unitHeight */
	private int scrollOffset = 0;

	private int normalColor;
	private float normalSize;
	private int selectedColor;
	private float selectedSize;
	private int unitHeight;
	private int itemNumber;
	private int lineColor;
	private int maskHeight;
	private boolean noEmpty;
	private boolean isEnable;

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	private Paint maskPaint = new Paint();
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int lastY;
	/** 正在拖动或惯性滚动 */
	private boolean moving = false;
	private OnSelectListener onSelectListener;

	public ScrollerNumberPicker(Context context) {
		this(context, null);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
		normalColor = a.getColor(R.styleable.NumberPicker_normalTextColor, 0xff999999);
		normalSize = a.getDimension(R.styleable.NumberPicker_normalTextSize, sp(14));
		selectedColor = a.getColor(R.styleable.NumberPicker_selecredTextColor, 0xff333333);
		selectedSize = a.getDimension(R.styleable.NumberPicker_selecredTextSize, sp(16));
		unitHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_unitHight, (int) dp(40));
		itemNumber = a.getInt(R.styleable.NumberPicker_itemNumber, 5);
		lineColor = a.getColor(R.styleable.NumberPicker_lineColor, 0xffcccccc);
		maskHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_maskHight, unitHeight);
		noEmpty = a.getBoolean(R.styleable.NumberPicker_noEmpty, false);
		isEnable = a.getBoolean(R.styleable.NumberPicker_isEnable, true);
		a.recycle();
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(dp(1));
		scroller = new Scroller(context);
	}

	private float sp(int v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
	}

	private float dp(int v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	/** 换一组数据；选中行保留（越界时回到 0），不回调 */
	public void setData(ArrayList<String> data) {
		this.data = data == null ? new ArrayList<String>() : data;
		scroller.forceFinished(true);
		moving = false;
		if (selected >= this.data.size()) {
			selected = 0;
		}
		scrollOffset = selected * unitHeight;
		invalidate();
	}

	/** 直接选中第 index 行，不回调 */
	public void setDefault(int index) {
		if (index < 0 || index >= data.size()) {
			return;
		}
		scroller.forceFinished(true);
		moving = false;
		selected = index;
		scrollOffset = index * unitHeight;
		invalidate();
	}

	public int getSelected() {
		return selected;
	}

	/** 选中行的文字；没有数据时为 "" */
	public String getSelectedText() {
		if (selected < 0 || selected >= data.size()) {
			return "";
		}
		return data.get(selected);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = (int) dp(100);
		}
		setMeasuredDimension(width, resolveSize(unitHeight * itemNumber, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int center = getHeight() / 2;
		for (int i = 0; i < data.size(); i++) {
			int y = center + i * unitHeight - scrollOffset;
			if (y < -unitHeight || y > getHeight() + unitHeight) {
				continue;
			}
			boolean centre = Math.abs(y - center) < unitHeight / 2;
			textPaint.setColor(centre ? selectedColor : normalColor);
			textPaint.setTextSize(centre ? selectedSize : normalSize);
			float baseline = y - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(data.get(i), width / 2f, baseline, textPaint);
		}
		canvas.drawLine(0, center - unitHeight / 2f, width, center - unitHeight / 2f, linePaint);
		canvas.drawLine(0, center + unitHeight / 2f, width, center + unitHeight / 2f, linePaint);
		if (maskHeight > 0) {
			// 上下渐隐
			maskPaint.setShader(new LinearGradient(0, 0, 0, maskHeight, 0xf0ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, width, maskHeight, maskPaint);
			int bottom = getHeight();
			maskPaint.setShader(new LinearGradient(0, bottom - maskHeight, 0, bottom, 0x00ffffff, 0xf0ffffff,
					Shader.TileMode.CLAMP));
			canvas.drawRect(0, bottom - maskHeight, width, bottom, maskPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnable || data.isEmpty()) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			moving = true;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollTo(scrollOffset - (y - lastY));
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, (data.size() - 1) * unitHeight);
				invalidate();
			} else {
				settle();
			}
			break;
		}
		return true;
	}

	/** 滚到 offset（限制在首末行之间），经过新行时回调 selecting */
	private void scrollTo(int offset) {
		offset = Math.max(0, Math.min(offset, (data.size() - 1) * unitHeight));
		scrollOffset = offset;
		int index = rowAt(offset);
		if (index != selected) {
			selected = index;
			if (onSelectListener != null) {
				onSelectListener.selecting(index, data.get(index));
			}
		}
		invalidate();
	}

	private int rowAt(int offset) {
		return Math.max(0, Math.min((offset + unitHeight / 2) / unitHeight, data.size() - 1));
	}

	/** 对齐到最近的一行（noEmpty 时跳过空文字行） */
	private void settle() {
		int index = rowAt(scrollOffset);
		if (noEmpty && data.get(index).length() == 0) {
			for (int d = 1; d < data.size(); d++) {
				if (index + d < data.size() && data.get(index + d).length() > 0) {
					index += d;
					break;
				}
				if (index - d >= 0 && data.get(index - d).length() > 0) {
					index -= d;
					break;
				}
			}
		}
		int target = index * unitHeight;
		if (target != scrollOffset) {
			scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, 200);
			invalidate();
		} else {
			endSelect(index);
		}
	}

	private void endSelect(int index) {
		moving = false;
		selected = index;
		if (onSelectListener != null) {
			onSelectListener.endSelect(index, data.get(index));
		}
	}

	@Override
	public void computeScroll() {
		if (!moving) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrY());
		} else if (velocityTracker != null) {
			return;
		} else if (scrollOffset % unitHeight != 0 || noEmpty) {
			settle();
		} else {
			endSelect(rowAt(scrollOffset));
		}
	}

	public interface OnSelectListener {
		/** 停在第 id 行 */
		void endSelect(int id, String text);

		/** 滚动经过第 id 行 */
		void selecting(int id, String text);
	}
}
