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
 * Three stroked bars that a progress value k in [0, 1] tilts, shortens and rotates; k = 0 draws
 * three parallel bars.
 */
public class d extends Drawable {
  private final Paint paint;
  private final Path h;
  private final int drawableSize;
  private float d;
  private float c;
  private float e;
  private boolean g;
  private float f;
  private float k;
  private float l;
  private boolean reversed;
  private int m;
  /**
   * 45 degrees in radians: the final tilt of the outer bars.
   */
  private static final float b = (float) Math.toRadians(45);

  public d(Context context) {
    this.paint = new Paint();
    this.h = new Path();
    this.reversed = false;
    this.m = 2;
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
    // also derives l.
    this.a(a.getColor(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_color, 0));
    this.a(a.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_thickness, 0.0F));
    this.a(a.getBoolean(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_spinBars, true));
    // Gap, bar length and arrowhead length are rounded to whole pixels; shaft length is not.
    this.b(Math.round(a.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0F)));
    this.drawableSize = a.getDimensionPixelSize(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_drawableSize, 0);
    this.d = (float) Math.round(a.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_barLength, 0.0F));
    this.c = (float) Math.round(a.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0F));
    this.e = a.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0F);
    a.recycle();
  }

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
      // Half the stroke projected at 45 degrees, e.g. width 4 gives 2 × 0.707 ≈ 1.41. It trims the
      // middle bar's ends and pulls the outer bars in so the strokes meet.
      this.l = (float) ((double) (strokeWidth / 2.0F) * Math.cos(b));
      this.invalidateSelf();
    }

  }

  public void b(float gapBetweenBars) {
    if (gapBetweenBars != this.f) {
      this.f = gapBetweenBars;
      this.invalidateSelf();
    }

  }

  public void a(boolean spin) {
    if (this.g != spin) {
      this.g = spin;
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
   * 0 draws the bars and 1 the final shape. The interpolation below does not clamp, so values
   * outside [0, 1] extrapolate.
   */
  public void c(float progress) {
    if (this.k != progress) {
      this.k = progress;
      this.invalidateSelf();
    }

  }

  /**
   * Linear interpolation with no clamping, e.g. a(10, 20, 0.25) = 12.5.
   */
  private static float a(float start, float end, float factor) {
    return start + factor * (end - start);
  }

  public void draw(Canvas canvas) {
    Rect bounds = this.getBounds();
    boolean xFlipped;
    // 0 never flips and 1 always flips. 3 flips in LTR (direction 0), and any other value,
    // including the initial 2, flips in RTL (direction 1).
    switch (this.m) {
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

    // Diagonal of a square with side c, e.g. c = 8 gives ≈ 11.31.
    float arrowHeadBarLength = (float) Math.sqrt((double) (2.0F * (this.c * this.c)));
    float bar3Length = a(this.d, arrowHeadBarLength, this.k);
    float bar2Length = a(this.d, this.e, this.k);
    float bar1Length = Math.round(a(0.0F, this.l, this.k));
    float bar1And3Angle = a(0.0F, b, this.k);
    // Sweeps -180 to 0 unflipped or 0 to 180 flipped, so the end state faces the opposite way in
    // each case.
    float canvasRotate = a(xFlipped ? 0.0F : -180.0F, xFlipped ? 180.0F : 0.0F, this.k);

    float bar3Offset = Math.round((double) bar3Length * Math.cos(bar1And3Angle));
    float bar3OffsetY = Math.round((double) bar3Length * Math.sin(bar1And3Angle));
    // The path is rebuilt on every draw; rewind clears it but keeps its storage.
    this.h.rewind();
    // Outer bars start one gap plus one stroke from the middle bar and end at -l, crossing the
    // centre line.
    float topBottomArrowBarOffset = a(this.f + this.paint.getStrokeWidth(), -this.l, this.k);
    float arrowEdge = -bar2Length / 2.0F;
    this.h.moveTo(arrowEdge + bar1Length, 0.0F);
    this.h.rLineTo(bar2Length - bar1Length * 2.0F, 0.0F);
    this.h.moveTo(arrowEdge, topBottomArrowBarOffset);
    this.h.rLineTo(bar3Offset, bar3OffsetY);
    this.h.moveTo(arrowEdge, -topBottomArrowBarOffset);
    this.h.rLineTo(bar3Offset, -bar3OffsetY);
    this.h.close();
    // Save, so the translate and rotate below stay out of later drawing on this canvas.
    canvas.save();
    float barThickness = this.paint.getStrokeWidth();
    float midPoint = (float) bounds.height() - 3.0F * barThickness - 2.0F * this.f;
    // Centre of the middle bar with the spare height halved down to an even pixel. Example: height
    // 24, stroke 2, gap 3 gives midPoint 12, 12/4*2 = 6, plus 3 + 3 = 12.
    float linesYOffset = (float) ((int) midPoint / 4 * 2) + (1.5F * barThickness + this.f);
    canvas.translate((float) bounds.centerX(), linesYOffset);
    // With spin the rotation follows progress and is negated when reversed differs from xFlipped.
    // Without spin, only a flipped layout turns 180.
    if (this.g) {
      canvas.rotate(canvasRotate * (float) (this.reversed != xFlipped ? -1 : 1));
    } else if (xFlipped) {
      canvas.rotate(180.0F);
    }

    canvas.drawPath(this.h, this.paint);
    canvas.restore();
  }
}
