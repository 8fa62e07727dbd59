/*
 * Draws a side-scrolling space flight in which a ship follows a random cubic curve past level
 * scenery and stations, while debris drifts across the screen. onSizeChanged records the view size
 * and builds the curve; moveSpaceship then animates a fraction of that curve with a ValueAnimator,
 * and each update moves the ship through PathMeasure and reports progress to the ActionListener.
 * onDraw shifts the canvas so the ship stays at leftOffset on screen, and it calls postInvalidate
 * so frames keep coming. Debris spawns in a Handler loop that startGenerateSpaceTrash starts and
 * that stopGenerateSpaceTrash or detaching from the window ends.
 */
package com.ralrito.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ralrito.R;
import com.ralrito.ui.model.SimpleAnimatorListener;
import com.ralrito.ui.model.SpaceObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameView extends View {


    /**
     * Decoded once per instance; drawSpaceship centres it on (mSpaceshipX, mSpaceshipY).
     */
    private Bitmap spaceship = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ship);
    /**
     * Built lazily on the first draw, at the canvas size, by tiling the space drawable.
     */
    private Bitmap backGround;

    /**
     * Half the view width: the screen x where the ship is kept. It is also added to the path span,
     * so the curve ends half a screen past three widths.
     */
    public int leftOffset;

    private Path path = new Path();//stores the cubic
    private Path passedPath = new Path();//stores the cubic where space ship passed
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Cubic control points: point1 is the start at the ship's x, point3 is the end, and
     * point21/point22 are random bends; the stations are drawn centred on point1 and point3.
     */
    private Point point1, point21, point22, point3;
    /**
     * Fraction of the path, in [0,1], of the last set position; initGame uses it to put the ship
     * back after a resize rebuilds the path.
     */
    private float currentSpaceshipPathPositionVal;
    private float startSpaceshipPathPositionInPercent;
    private float mSpaceshipX, mSpaceshipY, mSpaceshipRotation;
    private int maxWidth;
    private int maxHeight;

    /**
     * Milliseconds for a full 0→1 flight; moveSpaceship scales it, so a flight from 0.5 to 0.75
     * lasts 2500 ms.
     */
    public static final int FLIGHT_TIME = 10_000;
    /**
     * Drawable ids that newSpaceTrash chooses from at random for each debris item.
     */
    private final int[] spaceTrash = {R.drawable.entering_atmosphere, R.drawable.alien_green_small, R.drawable.satellite_round, R.drawable.android_small,
            R.drawable.satellite_small, R.drawable.robot, R.drawable.alien_blue_small, R.drawable.alien_blue, R.drawable.android};

    private Handler handler = new Handler();

    private ActionListener listener;

    public interface ActionListener {
        void onFlyStart();

        void onFlyEnd();

        void onPathProgress(float progress);
    }

    /**
     * Each object's x weight multiplies the whole path span and its y weight multiplies the view
     * height; with a width of 1000 the span is 3500, so 0.15 lands at x 525 and 1.15 lies past the
     * end station.
     */
    private final SpaceObject[] level1 = {
            new SpaceObject(0.15f, 0.15f, R.drawable.satellite, 25),
            new SpaceObject(0.1f, 0.1f, R.drawable.entering_atmosphere, 10),
            new SpaceObject(0.25f, 0.7f, R.drawable.satellite, -15),
            new SpaceObject(0.65f, 0.6f, R.drawable.shuttle, 85),
            new SpaceObject(0.8f, 0.1f, R.drawable.entering_atmosphere, 10),
            new SpaceObject(1.15f, 0.15f, R.drawable.comet),
    };

    private final SpaceObject[] level2 = {
            new SpaceObject(0.15f, 0.15f, R.drawable.comet),
            new SpaceObject(0.33f, 0.6f, R.drawable.satellite_round, 20),
            new SpaceObject(0.6f, 0.35f, R.drawable.comets),
            new SpaceObject(0.55f, 0.8f, R.drawable.alien_green_small),
            new SpaceObject(0.65f, 0.7f, R.drawable.alien_green),
            new SpaceObject(0.8f, 0.1f, R.drawable.ufo_red),
            new SpaceObject(1.25f, 0.25f, R.drawable.entering_atmosphere, -15),
    };

    private final SpaceObject[] level3 = {
            new SpaceObject(0.25f, 0.25f, R.drawable.entering_atmosphere, -15),
            new SpaceObject(0.18f, 0.05f, R.drawable.shuttle_small),
            new SpaceObject(0.5f, 0.05f, R.drawable.alien_green_small, -15),
            new SpaceObject(0.48f, 0.7f, R.drawable.android_small, 10),
            new SpaceObject(0.5f, 0.85f, R.drawable.android_small, -13),
            new SpaceObject(0.52f, 0.65f, R.drawable.android, 10),
            new SpaceObject(0.8f, 0.1f, R.drawable.ufo_purple, -5),
    };

    private final SpaceObject[] level4 = {
            new SpaceObject(0.05f, 0.92f, R.drawable.alien_blue_small, -30),
            new SpaceObject(0.18f, 0.62f, R.drawable.satellite_small, -10),
            new SpaceObject(0.25f, 0.1f, R.drawable.robot, 15),
            new SpaceObject(0.47f, 0.1f, R.drawable.alien_blue_small, -30),
            new SpaceObject(0.23f, 0.85f, R.drawable.comets, -90),
            new SpaceObject(0.5f, 0.9f, R.drawable.alien_blue_small),
            new SpaceObject(0.55f, 0.8f, R.drawable.alien_blue),
            new SpaceObject(0.6f, 0.87f, R.drawable.alien_blue_small),
            new SpaceObject(0.9f, 0.6f, R.drawable.satellite_round),
            new SpaceObject(0.85f, 0.05f, R.drawable.ufo_red),
    };

    private final SpaceObject[] level5 = {
            new SpaceObject(0.15f, 0.7f, R.drawable.shuttle_small, 90),
            new SpaceObject(0.35f, 0.2f, R.drawable.entering_atmosphere, 10),
            new SpaceObject(0.6f, 0.6f, R.drawable.alien_blue_2, -8),
            new SpaceObject(0.7f, 0.7f, R.drawable.alien_blue_2, -25),
            new SpaceObject(0.6f, 0.1f, R.drawable.alien_blue_small, -30),
            new SpaceObject(0.75f, 0.15f, R.drawable.comets),
            new SpaceObject(1.1f, 0.05f, R.drawable.satellite, -25),
            new SpaceObject(1.1f, 0.8f, R.drawable.robot),
    };

    private final SpaceObject[] level6 = {
            new SpaceObject(0.1f, 0.05f, R.drawable.satellite, -25),
            new SpaceObject(0.1f, 0.8f, R.drawable.robot),
            new SpaceObject(0.3f, 0.4f, R.drawable.ufo_green, -8),
            new SpaceObject(0.4f, 0.8f, R.drawable.alien_blue_small, 5),
            new SpaceObject(0.7f, 0.1f, R.drawable.alien_blue_2, 10),
            new SpaceObject(0.8f, 0.8f, R.drawable.satellite, 15),
    };

    /**
     * Indexed from zero, while setLevelEnvironment takes level numbers starting at one.
     */
    private final SpaceObject[][] levels = {level1, level2, level3, level4, level5, level6};

    private SpaceObject[] levelEnvironment;

    /**
     * Current x of the scrolling background copy; it drops by 1 px each frame and wraps back to 0.
     */
    private int mBGFarMoveX = 0;
    private int mBGNearMoveX = 0;

    private final Random random = new Random();
    /**
     * Debris drawn each frame in screen coordinates; newSpaceTrash adds items and removes each one
     * when its animation ends.
     */
    private List<SpaceObject> spaceTrashObjects = new ArrayList<>();
    /**
     * Gates both the drawing of debris and the rescheduling of the spawn loop.
     */
    private boolean generateSpaceTrash;
    private Bitmap startStationBmp;
    private Bitmap endStationBmp;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops any pending spawn so the loop ends once the view leaves the window.
        handler.removeCallbacks(runnable);

        // Every level is visited, not only the current one, because any level may have been shown.
        for(SpaceObject[] level : levels) {
            for(SpaceObject spaceObject : level) {
                if(spaceObject.getCreatedBitmap() != null) {
                    spaceObject.getCreatedBitmap().recycle();
                }
            }
        }
    }

    public void setOnSpaceshipPathProgressListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change rebuilds the path with new random control points, so the curve changes
        // shape on a resize.
        maxWidth = w;
        maxHeight = h;
        leftOffset = maxWidth / 2;
        initGame();
    }

    private void initGame() {
        createPath();

        float val1, val2;
        // Two positions a hair apart are set because calcSpaceshipPosition takes the heading from
        // the previous point; at 0 the second step goes forward, and otherwise the step goes back
        // so that neither value exceeds 1 and throws.
        if (currentSpaceshipPathPositionVal == 0) {
            val1 = currentSpaceshipPathPositionVal;
            val2 = currentSpaceshipPathPositionVal + 0.00001f;

        } else {
            val1 = currentSpaceshipPathPositionVal - 0.00001f;
            val2 = currentSpaceshipPathPositionVal;
        }

        calcSpaceshipPosition(val1);
        calcSpaceshipPosition(val2);
    }

    public void reset() {
        // Zeroing x makes createPath start the new curve at x 0, since point1 takes the ship's
        // current x.
        mSpaceshipX = 0;
        currentSpaceshipPathPositionVal = 0;
        initGame();
    }

    public void setProgress(float progressVal) {
        // Jumps without animation and without any listener call; a value outside [0,1] throws.
        currentSpaceshipPathPositionVal = progressVal;
        calcSpaceshipPosition(progressVal);
    }

    public void setLevelEnvironment(int level) {
        // Level numbers cycle: with six levels, 7 maps to index 0, while 6 and 12 map to 0 after
        // the modulo, which becomes 6, so index 5.
        level %= levels.length;
        if(level == 0) {
            level = levels.length;
        }

        level -= 1;
        this.levelEnvironment = levels[level];
    }

    public void setStartStationBmp(Bitmap bmp) {
        // A null bitmap is ignored and the previous station stays; otherwise a 280 dp square copy
        // is kept.
        if(bmp != null) {
            startStationBmp = Bitmap.createScaledBitmap(bmp, dpToPx(280), dpToPx(280), false);
        }
    }

    public void setEndStationBmp(Bitmap bmp) {
        if(bmp != null) {
            endStationBmp = Bitmap.createScaledBitmap(bmp, dpToPx(280), dpToPx(280), false);
        }
    }

    public GameView(Context context) {
        super(context);
        paint.setStrokeWidth(3);
        mSpaceshipX = 0;
        // A y of 400 is only a placeholder until onSizeChanged computes the real path position.
        mSpaceshipY = 400;

        // Each run spawns one debris item and then posts itself again through
        // generateNewSpaceTrash, forming the spawn loop.
        runnable = new Runnable() {
            @Override
            public void run() {
                newSpaceTrash();
                generateNewSpaceTrash();
            }
        };
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3);
        mSpaceshipX = 0;
        mSpaceshipY = 400;

        runnable = new Runnable() {
            @Override
            public void run() {
                newSpaceTrash();
                generateNewSpaceTrash();
            }
        };
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStrokeWidth(3);
        mSpaceshipX = 0;
        mSpaceshipY = 400;

        runnable = new Runnable() {
            @Override
            public void run() {
                newSpaceTrash();
                generateNewSpaceTrash();
            }
        };
    }

    // builds a cubic curve from the ship position to the end station with random control points
    private void createPath() {
        // The span is 3 widths plus leftOffset, split into thirds for the control points; with a
        // width of 1000 the span is 3500, distance is 1166, and point3.x is 3498.
        int distance = (getDistance() + leftOffset) / 3;
        point1 = new Point((int) mSpaceshipX, (int) (maxHeight / 2.2));
        Random random = new Random();
        // The bends fall in the top half, while both ends sit at height/2.2; nextInt needs a
        // positive bound, so a view height below 2 throws IllegalArgumentException.
        point21 = new Point(distance, random.nextInt(maxHeight / 2));
        point22 = new Point(2 * distance, random.nextInt(maxHeight / 2));
        point3 = new Point(3 * distance, (int) (maxHeight / 2.2));
        // Clearing first keeps a single curve, so PathMeasure lengths and fractions refer to the
        // current path only.
        path.reset();
        path.moveTo(point1.x, point1.y);
        path.cubicTo(point21.x, point21.y, point22.x, point22.y, point3.x, point3.y);
    }

    private int getDistance() {
        return 3 * maxWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        doDrawRunning(canvas);
        // Requesting another draw from every draw makes the view redraw continuously, which drives
        // the background scroll and shows the animator updates.
        postInvalidate();
    }

    private void doDrawRunning(Canvas canvas) {
        if (backGround == null) {
            Bitmap spaceTile = getSimplifiedBitmap(canvas, getContext().getResources(), R.drawable.space);
            backGround = createBitmapFromTile(spaceTile, canvas.getWidth(), canvas.getHeight());
            // The tile is only needed to fill the background bitmap, so its memory is released
            // right away.
            spaceTile.recycle();
        }

        // Background and debris are drawn before the translate so they stay in screen coordinates;
        // the scenery, stations and ship are drawn after it, in path coordinates.
        drawBackground(canvas);

        drawSpaceTrash(canvas);

        // Shifting by the ship's x minus leftOffset maps the ship's path x to screen x leftOffset.
        float canvasOffsetX = mSpaceshipX - leftOffset;
        canvas.translate(-canvasOffsetX, 0);

        drawSpaceObjects(canvas);

        float spaceShipX = mSpaceshipX - spaceship.getWidth();
        // Top edge that centres the ship bitmap vertically on the path point.
        float spaceShipY = mSpaceshipY - spaceship.getHeight() / 2;

        drawStartStation(canvas);
        drawEndStation(canvas);

        drawSpaceship(canvas, spaceShipY);
    }

    private Bitmap getSimplifiedBitmap(Canvas canvas, Resources res, int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image bounds, so calculateInSampleSize can pick a
        // reduction before any pixels are allocated; RGB_565 then stores each pixel in 2 bytes
        // with no alpha.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, canvas.getWidth(), canvas.getHeight());
        options.inScaled = true;
        options.inTargetDensity = canvas.getDensity();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Doubles the factor while both halved dimensions still exceed the request, so the decoded
     * image stays at least the requested size; 4000x3000 requested at 1000x800 gives 2, because
     * 2000/2 is not above 1000.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private void drawSpaceTrash(Canvas canvas) {
        // Once generation is stopped, remaining debris is hidden even though its animations still
        // run.
        if(!generateSpaceTrash || spaceTrashObjects.isEmpty()) return;

        for(SpaceObject so : spaceTrashObjects) {
            canvas.drawBitmap(so.getBitmap(), so.getX(), so.getY(), null);
        }
    }

    private void drawBackground(Canvas canvas) {
        int speedFar = 1;
        int speedNear = 4;
        mBGFarMoveX = mBGFarMoveX - speedFar;
        mBGNearMoveX = mBGNearMoveX - speedNear;
        // Two copies are drawn side by side to fill the gap; with a width of 1080 the second copy
        // reaches x 0 after 1080 frames, and the offset resets so that one copy covers the screen.
        int tempFarX = mBGFarMoveX + backGround.getWidth();
        if (tempFarX <= 0) {
            mBGFarMoveX = 0;
            canvas.drawBitmap(backGround, mBGFarMoveX, 0, null);
        } else {
            canvas.drawBitmap(backGround, mBGFarMoveX, 0, null);
            canvas.drawBitmap(backGround, tempFarX, 0, null);
        }
    }

    private void drawSpaceObjects(Canvas canvas) {
        if(levelEnvironment != null) {
            for(SpaceObject object : levelEnvironment) {
                Matrix matrix = new Matrix();

                Bitmap bitmap = object.getBitmap();
                // Each object rotates about its own centre before it is moved to its weighted
                // position; a new Matrix is made for every object on every frame.
                matrix.setRotate(object.getAngle(), bitmap.getWidth() / 2, bitmap.getHeight() / 2);

                float x = (int)((getDistance() + leftOffset) * object.getWeightX());
                float y = maxHeight * object.getWeightY();
                matrix.postTranslate(x, y);

                canvas.drawBitmap(object.getBitmap(), matrix, null);
            }
        }
    }

    private void drawPassedSpaceshipPath(Canvas canvas, float spaceShipX, float spaceShipY) {
        float shipX = spaceShipX + spaceship.getWidth();
        float shipY = spaceShipY + spaceship.getHeight() / 2;

        if(passedPath.isEmpty()) {
            passedPath.moveTo(shipX, shipY);
        } else {
            passedPath.lineTo(shipX, shipY);
            paint.setColor(Color.BLUE);
            canvas.drawPath(passedPath, paint);
        }
    }

    private void drawSpaceshipPath(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        DashPathEffect dashPath = new DashPathEffect(new float[]{20,10}, 5);
        paint.setPathEffect(dashPath);
        canvas.drawPath(path, paint);
    }

    private void drawStation(Canvas canvas, Bitmap station, Point point) {
        if(station != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            // Centres the station bitmap on its control point. The style set here stays on the
            // shared paint.
            int x = point.x - (station.getWidth() / 2);
            int y = point.y - (station.getHeight() / 2);
            canvas.drawBitmap(station, x, y, paint);
        }
    }

    private void drawStartStation(Canvas canvas) {
        drawStation(canvas, startStationBmp, point1);
    }

    private void drawEndStation(Canvas canvas) {
        drawStation(canvas, endStationBmp, point3);
    }

    private void drawSpaceship(Canvas canvas, float spaceShipY) {
        Matrix matrix = new Matrix();
        // Rotates about the bitmap centre, then moves it so that its centre lands on the ship's
        // path x.
        matrix.setRotate(mSpaceshipRotation, (spaceship.getWidth() / 2), (spaceship.getHeight() / 2));
        matrix.postTranslate(mSpaceshipX - (spaceship.getWidth() / 2), spaceShipY);
        canvas.drawBitmap(spaceship, matrix, null);
    }

    public void moveSpaceship(float startPathVal, float endPathVal) {
        // A range that is empty or goes backwards does nothing, so no listener callbacks fire
        // either.
        if (endPathVal <= startPathVal) {
            return;
        }
        passedPath.reset();
        ValueAnimator pathAnimator = ValueAnimator.ofFloat(startPathVal, endPathVal);
        // Duration is proportional to the distance: 0.2 to 0.5 gives 0.3 × 10000 = 3000 ms.
        pathAnimator.setDuration((long) ((endPathVal - startPathVal) * FLIGHT_TIME));
        pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float pathVal = (float) animation.getAnimatedValue();
                // The ship is moved before the stored fraction and the listener update, so a
                // listener reading the view sees the new position.
                calcSpaceshipPosition(pathVal);
                currentSpaceshipPathPositionVal = pathVal;
                if(listener != null) {
                    listener.onPathProgress(pathVal);
                }
            }
        });
        pathAnimator.addListener(getListener());
        pathAnimator.start();
    }

    @NonNull
    private Animator.AnimatorListener getListener() {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (listener != null) {
                    listener.onFlyStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // ValueAnimator also calls onAnimationEnd after a cancel, so onFlyEnd fires for
                // cancelled flights too.
                if (listener != null) {
                    listener.onFlyEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };
    }

    private void calcSpaceshipPosition(float pathPositionVal) {
        // Fractions outside [0,1] throw, including values passed through setProgress or
        // moveSpaceship.
        if (pathPositionVal < 0 || pathPositionVal > 1) {
            throw new IllegalArgumentException("pathPositionVal should be in range [0,1], but it is: " + pathPositionVal);
        }
        float[] point = new float[2];
        PathMeasure pathMeasure = new PathMeasure(path, false);
        // Converts the fraction to a distance along the measured curve and takes the point there;
        // a new PathMeasure is made on each call.
        pathMeasure.getPosTan(pathMeasure.getLength() * (pathPositionVal), point, null);
        // Heading runs from the previous position to the new one, so it must be computed before
        // the fields are overwritten.
        mSpaceshipRotation = (float) findAngle(mSpaceshipX, mSpaceshipY, point[0], point[1]);
        mSpaceshipX = point[0];
        mSpaceshipY = point[1];
    }

    /**
     * Despite their names, tileWidth and tileHeight are the size of the output; the tile is
     * stamped column by column, and the last row and column are clipped.
     */
    private Bitmap createBitmapFromTile(Bitmap tile, int tileWidth, int tileHeight) {
        float currentWidth = 0;
        float currentHeight = 0;

        float bgTileWidth = tile.getWidth();
        float bgTileHeight = tile.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.RGB_565);
        Canvas tempCanvas = new Canvas();
        tempCanvas.setBitmap(bitmap);

        while (currentWidth < tileWidth) {
            while (currentHeight < tileHeight) {
                tempCanvas.drawBitmap(tile, currentWidth, currentHeight, null);
                currentHeight += bgTileHeight;
            }
            currentWidth += bgTileWidth;
            currentHeight = 0;
        }

        return bitmap;
    }

    private double findAngle(float startX, float startY, float endX, float endY) {
        double angle = 0;
        if (startX > endX) {
            angle = Math.PI;
        }
        // atan alone covers only -90 to 90 degrees, and adding π covers leftward motion;
        // (0,0)→(10,10) gives 45. Equal x gives ±90 through an infinite ratio, and identical
        // points give NaN.
        angle += Math.atan((endY - startY) / (endX - startX));
        return 180 / Math.PI * angle;
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private int dpToPx(int dp) {
        // The pixel value is truncated toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    //this methods pick one space trash object in the array and add it to the list of space trash objects
    private void newSpaceTrash() {
        // Horizontal debris gets a random fixed y and moves along x; vertical debris gets a random
        // fixed x, limited to the width less 30 dp and leftOffset, and moves along y; both bounds
        // must be positive for nextInt.
        final int index = random.nextInt(spaceTrash.length);
        final SpaceObject so = new SpaceObject(spaceTrash[index]);
        final boolean horizontal;
        int rand = random.nextInt(2);
        if(rand == 1) {
            horizontal = true;
            so.setY(random.nextInt(maxHeight - dpToPx(30)));
        } else {
            horizontal = false;
            so.setX(random.nextInt(maxWidth - dpToPx(30) - leftOffset));
        }

        spaceTrashObjects.add(so);

        rand = random.nextInt(2);
        final boolean reversePath = rand == 1;

        ValueAnimator pathAnimator = ValueAnimator.ofFloat(0f, 1f);

        float v = random.nextFloat();
        // This equals (int)(4v + 6) seconds, so whole-second durations of 6 to 9 s; v = 0.9 gives
        // 9.6, truncated to 9000 ms.
        int time = (int)(10 * v - 6 * (v - 1)) * 1000;

        pathAnimator.setDuration(time);

        pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                if (reversePath) {
                    val = 1 - val;
                }

                if(horizontal) {
                    int a = -so.getBitmap().getWidth();
                    int b = maxWidth + so.getBitmap().getWidth();
                    // At 0 the item sits just past the right or bottom edge and at 1 just past the
                    // left or top edge; with a width of 1000 and a 50 px bitmap, 0.5 gives x 500.
                    // A reversed path runs the other way.
                    int x = (int) (a * val + b * (1 - val));
                    so.setX(x);
                } else {
                    int a = -so.getBitmap().getHeight();
                    int b = maxHeight + so.getBitmap().getHeight();
                    int y = (int) (a * val + b * (1 - val));
                    so.setY(y);
                }
            }
        });

        pathAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the item from drawing before its bitmap is recycled.
                spaceTrashObjects.remove(so);
                so.getBitmap().recycle();
            }
        });

        pathAnimator.start();
    }

    /**
     * Assigned by every constructor before any spawn can be posted.
     */
    private Runnable runnable;

    void generateNewSpaceTrash() {
        if(generateSpaceTrash) {
            // Posting happens only while the flag is set, so clearing the flag ends the loop after
            // the run already queued.
            handler.postDelayed(runnable, 1500);
        }
    }

    public void startGenerateSpaceTrash() {
        // The guard stops repeated calls from starting parallel spawn loops.
        if(!generateSpaceTrash) {
            generateSpaceTrash = true;
            generateNewSpaceTrash();
        }
    }

    public void stopGenerateSpaceTrash() {
        this.generateSpaceTrash = false;
        // Debris already moving keeps animating and is removed when its animation ends; it is only
        // hidden, because drawSpaceTrash checks the flag.
        handler.removeCallbacks(runnable);
    }
}
