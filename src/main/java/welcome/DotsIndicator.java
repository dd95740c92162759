/*
 * Draws a row of num filled circles centred in the view, one per page. The circle at index
 * selected is red and drawn at bigMultifier times the radius; the others are light grey. All sizes
 * come from the view's own height on each draw. setNum and setSelected redraw at once. next and
 * previous move the selection one step, stopping at either end.
 */
package welcome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotsIndicator extends View {

	//进度总数
	int num = 5;
	int selected = 1; 
	int bigMultifier = 2;
	Paint mBigPaint; 
	Paint mSmallPaint;
	public DotsIndicator(Context context) {
		super(context);
		init();
	}

	public DotsIndicator(Context context, AttributeSet attrs) {
		super(context, attrs); 
		init();
	}

	public DotsIndicator(Context context, AttributeSet attrs, int defStyle) {
		super( context, attrs, defStyle); 
		init();
	}
	
	private void init(){
		mBigPaint=getBrush(Color.parseColor("#d72323"));
		mSmallPaint=getBrush(Color.parseColor("#dddddd"));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas); 
		int centerX = getWidth()/2;
		int radius = getHeight()/4;
		int centerY = getHeight()/2;
		int seperate = radius * 5 ;
		// The row is centred using integer division. Example: width 200 and height 20 give radius
		// 5 and spacing 25. With num 5, (4*25+10)/2 = 55 and leftEdge = 100-55+5 = 50, so the
		// centres fall at 50, 75, 100, 125 and 150.
		float leftEdge = centerX - ((num - 1)*seperate + radius*2)/2 + radius;
		int i = 0;
		for( ; i < num; i ++){
			if( i == selected ){
				canvas.drawCircle( seperate * i + leftEdge, centerY, bigMultifier * radius, mBigPaint); 
			}else{
				canvas.drawCircle( seperate * i + leftEdge, centerY, radius, mSmallPaint); 
			}
		}
	} 
	/**
	 * 选中圆点的半径倍数
	 * @param params
	 */
	public void setParams( int params ){
		// Does not call invalidate, so the new size shows at the next draw.
		bigMultifier = params;
	}

	private Paint getBrush( int color ){
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		return p;
	}
	/**
	 * 进度数量
	 * @param num
	 */
	public void setNum( int num ){
		this.num = num;
		invalidate();
	}
	/**
	 * 设置当前选中项
	 * @param index
	 */
	public void setSelected( int index ){
		this.selected = index;
		invalidate();
	}
	
	public void next(){
		if( this.selected != this.num -1 ){
			this.selected ++;
		}
		invalidate();
	}
	public void previous(){
		if( this.selected == 0){
			
		}else{
			this.selected --;
		}
		invalidate();
	}
}
