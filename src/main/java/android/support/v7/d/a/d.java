/*
 * Draws three bars that turn into an arrow as progress goes from 0 to 1, styled from the appcompat
 * DrawerArrowToggle theme attributes. The constructor reads colour, stroke, spin, gap, size and
 * bar lengths once. Each setter stores its value and calls invalidateSelf only when the value
 * changes. draw rebuilds one shared Path from the current fields on every call. a(float) keeps
 * maxCut in step with the stroke width, and draw uses maxCut to trim the middle bar and to carry
 * the outer bars past the centre line.
 */
package android.support.v7.d.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Three stroked bars that a progress value in [0, 1] tilts, shortens and rotates; progress 0 draws
 * three parallel bars.
 */
public class d extends Drawable {
  private final Paint paint;
  private final Path path;
  private final int drawableSize;
  private float barLength;
  private float arrowHeadLength;
  private float arrowShaftLength;
  private boolean spin;
  private float barGap;
  private float progress;
  private float maxCut;
  private boolean reversed;
  /**
   * 2 selects draw's default case, which mirrors horizontally only under right-to-left layout
   * direction; 0 never mirrors, 1 always does, and 3 mirrors under left-to-right.
   */
  private int direction;
  /**
   * 45 degrees in radians, the final tilt of the outer bars and the angle used to derive maxCut.
   */
  private static final float ARROW_HEAD_ANGLE = (float) Math.toRadians(45);

  public d(Context context) {
    this.paint = new Paint();
    this.path = new Path();
    this.reversed = false;
    this.direction = 2;
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeJoin(Paint.Join.MITER);
    this.paint.setStrokeCap(Paint.Cap.BUTT);
    this.paint.setAntiAlias(true);
    TypedArray a
        = context.getTheme()
        .obtainStyledAttributes(
            null,
            android.support.v7.appcompat.R.styleable.DrawerArrowToggle,
            android.support.v7.appcompat.R.attr.drawerArrowStyle,
            android.support.v7.appcompat.R.style.Base_Widget_AppCompat_DrawerArrowToggle);
    // Stroke width goes through a(float) rather than straight to the paint, because that setter
    // also derives maxCut.
    this.a(a.getColor(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_color, 0));
    this.a(a.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_thickness, 0.0F));
    // Spinning is on when the theme leaves spinBars unset.
    this.a(a.getBoolean(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_spinBars, true));
    this.b(Math.round(a.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0F)));
    // One pixel size serves as both intrinsic width and height, so the drawable's natural size is
    // square.
    this.drawableSize = a.getDimensionPixelSize(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_drawableSize, 0);
    this.barLength = (float) Math.round(a.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_barLength, 0.0F));
    this.arrowHeadLength = (float) Math.round(a.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0F));
    this.arrowShaftLength = a.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0F);
    // Releases the TypedArray; no attribute may be read from it after this.
    a.recycle();
  }

  /**
   * Like every setter here, it skips invalidateSelf when the value is unchanged, so repeated calls
   * with the same value cause no redraw.
   */
  public void a(int color) {
    if (color != this.paint.getColor()) {
      this.paint.setColor(color);
      this.invalidateSelf();
    }

  }

  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  public void setAlpha(int alpha) {
    if (alpha != this.paint.getAlpha()) {
      this.paint.setAlpha(alpha);
      this.invalidateSelf();
    }

  }

  public void setColorFilter(ColorFilter cf) {
    this.paint.setColorFilter(cf);
    this.invalidateSelf();
  }

  public int getIntrinsicHeight() {
    return this.drawableSize;
  }

  public int getIntrinsicWidth() {
    return this.drawableSize;
  }

  public void a(float strokeWidth) {
    if (this.paint.getStrokeWidth() != strokeWidth) {
      this.paint.setStrokeWidth(strokeWidth);
      // Half the stroke projected at 45 degrees, e.g. a stroke of 4 gives 2 × 0.7071 ≈ 1.41.
      this.maxCut = (float) ((double) (strokeWidth / 2.0F) * Math.cos(ARROW_HEAD_ANGLE));
      this.invalidateSelf();
    }

  }

  public void b(float gapBetweenBars) {
    if (gapBetweenBars != this.barGap) {
      this.barGap = gapBetweenBars;
      this.invalidateSelf();
    }

  }

  public void a(boolean spin) {
    if (this.spin != spin) {
      this.spin = spin;
      this.invalidateSelf();
    }

  }

  public void b(boolean verticalMirror) {
    if (this.reversed != verticalMirror) {
      this.reversed = verticalMirror;
      this.invalidateSelf();
    }

  }

  /**
   * Progress is stored unclamped, and lerp extrapolates, so values outside [0, 1] push lengths and
   * angles beyond the arrow shape.
   */
  public void c(float progress) {
    if (this.progress != progress) {
      this.progress = progress;
      this.invalidateSelf();
    }

  }

  /**
   * Linear interpolation with no clamping, e.g. lerp(10, 20, 0.25) = 12.5.
   */
  private static float lerp(float start, float end, float factor) {
    return start + factor * (end - start);
  }

  public void draw(Canvas canvas) {
    Rect bounds = this.getBounds();
    boolean xFlipped;
    // Decides whether the icon is mirrored horizontally; layout direction 1 is right-to-left and 0
    // is left-to-right.
    switch (this.direction) {
      default:
        xFlipped = DrawableCompat.getLayoutDirection(this) == 1;
        break;
      case 1:
        xFlipped = true;
        break;
      case 3:
        xFlipped = DrawableCompat.getLayoutDirection(this) == 0;
        break;
      case 0:
        xFlipped = false;
    }

    // Diagonal of a square with side arrowHeadLength, e.g. 8 gives ≈ 11.31.
    float arrowHeadBarLength = (float) Math.sqrt((double) (2.0F * (this.arrowHeadLength * this.arrowHeadLength)));
    float bar3Length = lerp(this.barLength, arrowHeadBarLength, this.progress);
    float bar2Length = lerp(this.barLength, this.arrowShaftLength, this.progress);
    // Rounded amount cut from each end of the middle bar, growing from 0 to maxCut.
    float bar1Length = Math.round(lerp(0.0F, this.maxCut, this.progress));
    float bar1And3Angle = lerp(0.0F, ARROW_HEAD_ANGLE, this.progress);
    // Unmirrored, the turn runs from -180 to 0 degrees; mirrored, from 0 to 180; e.g. at progress
    // 0.5 the unmirrored icon is turned -90 degrees.
    float canvasRotate = lerp(xFlipped ? 0.0F : -180.0F, xFlipped ? 180.0F : 0.0F, this.progress);

    // Horizontal and vertical extent of each outer bar at the current tilt, rounded to whole
    // pixels; at progress 0 the angle is 0, so the bars are flat with a vertical extent of 0.
    float bar3Offset = Math.round((double) bar3Length * Math.cos(bar1And3Angle));
    float bar3OffsetY = Math.round((double) bar3Length * Math.sin(bar1And3Angle));
    // Rewinding clears the previous frame's segments but keeps the path's storage for reuse.
    this.path.rewind();
    // Outer bars start one gap plus one stroke from the middle bar and end at -maxCut, crossing the
    // centre line.
    float topBottomArrowBarOffset = lerp(this.barGap + this.paint.getStrokeWidth(), -this.maxCut, this.progress);
    float arrowEdge = -bar2Length / 2.0F;
    // Middle bar, centred on the origin and shortened by bar1Length at each end.
    this.path.moveTo(arrowEdge + bar1Length, 0.0F);
    this.path.rLineTo(bar2Length - bar1Length * 2.0F, 0.0F);
    // The top and bottom bars both start at the middle bar's left edge and mirror each other
    // across the x axis.
    this.path.moveTo(arrowEdge, topBottomArrowBarOffset);
    this.path.rLineTo(bar3Offset, bar3OffsetY);
    this.path.moveTo(arrowEdge, -topBottomArrowBarOffset);
    this.path.rLineTo(bar3Offset, -bar3OffsetY);
    this.path.close();
    // Saving the canvas lets restore undo the translate and rotate below.
    canvas.save();
    float barThickness = this.paint.getStrokeWidth();
    // Vertical placement of the bar stack, e.g. height 24, stroke 2, gap 3: midPoint = 24 - 6 - 6
    // = 12, (int) 12 / 4 * 2 = 6, plus 1.5 × 2 + 3 = 6, so the origin lands at y = 12; the integer
    // division keeps the first term even.
    float midPoint = (float) bounds.height() - 3.0F * barThickness - 2.0F * this.barGap;
    float linesYOffset = (float) ((int) midPoint / 4 * 2) + (1.5F * barThickness + this.barGap);
    canvas.translate((float) bounds.centerX(), linesYOffset);
    // With spin, the turn direction flips when reversed and xFlipped differ; without spin, a
    // mirrored icon is simply turned 180 degrees.
    if (this.spin) {
      canvas.rotate(canvasRotate * (float) (this.reversed != xFlipped ? -1 : 1));
    } else if (xFlipped) {
      canvas.rotate(180.0F);
    }

    canvas.drawPath(this.path, this.paint);
    canvas.restore();
  }
}
