/*
 * Abstract layout that turns touches, rotation-sensor readings and surface size changes into
 * commands for a panorama renderer that subclasses create in mRenderer. onTouch commits or
 * restarts dragging on down and up, then feeds a GestureDetector whose scroll, fling and
 * double-tap callbacks move the renderer's drag end point or reset the view. A fling stores
 * velocities that the frame-timer callback applies and decays on each tick. Sensor rotation
 * reaches the renderer only while no scroll or fling is active, and these flags are read and
 * written while synchronized on the view. Settings made before a renderer exists are stored and
 * replayed by setupTextureRenderer.
 */
package com.xiaomi.mihomemanager.widget.player;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenrinex.glrenderer.Vec2f;
import com.zenrinex.madv.gles.MadvTextureRenderer;
import com.zenrinex.madv.gles.TextureSurfaceRenderer;

public abstract class PanoramaControlView extends RelativeLayout implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, SensorEventListener, TextureView.SurfaceTextureListener, TextureSurfaceRenderer.StateListener
{
    private static final String TAG = "QD:PanoramaControlView";

    public static final int MSG_RENDERER_PREPARED = 1;
    public static final int MSG_LOAD_IMAGE_FAILURE = 2;
    public static final int MSG_LOAD_IMAGE_NEW_RESULT = 3;
    public static final int MSG_LOAD_THUMBNAIL_FAILURE = 4;
    public static final int MSG_LOAD_THUMBNAIL_NEW_RESULT = 5;
    public static final int MSG_SHOW_PROGRESSBAR = 6;

    /**
     * Physical width in inches at which the stored FOV is used unchanged; adustAndSetFOV widens or
     * narrows the angle for surfaces wider or narrower than this.
     */
    private static final float FOVReferenceWidthInInch = 2.4409482f;

    protected MadvTextureRenderer mRenderer;

    /**
     * Turn fling velocity (pixels per second, as reported by GestureDetector) times elapsed
     * milliseconds into a per-tick drag offset; for example, 3000 px/s over 16 ms moves the drag
     * point 3000*16*0.001 = 48 px.
     */
    private static final float FlingVelocityScaleX = 0.001f;
    private static final float FlingVelocityScaleY = 0.001f;
    /**
     * Speed removed per elapsed millisecond along the fling direction in onFrameTimerTicked.
     */
    private static final float Deceleration = 32.f;

    private float prevFOV = 140.f;
    /**
     * Requested field of view in degrees; adustAndSetFOV clamps this field in place before it
     * scales the value for the screen.
     */
    private float FOV = 140.f;

    protected Context mContext;
    /**
     * Panorama mode passed to the renderer; modes 2 and 3 raise the FOV ceiling in adustAndSetFOV.
     */
    protected int mRenderModel = 3;
    private int mWatchModel = 1;
    private int orientation = 0;
    protected int mFilterID = 0;
    /**
     * While either gesture flag is set, onSensorChanged leaves the camera alone, so touch control
     * takes priority over device motion.
     */
    public boolean isScrolling = false;
    private boolean isFlinging  = false;
    private boolean isCameraBaseRotationSet = false;

    private float mSurfaceTextureWidth;
    private float mSurfaceTextureHeight;

    private float flingVelocityX = 0;
    private float flingVelocityY = 0;
    private double nLenStart = 0;
    /**
     * Rotation value from onOrientationChanged; it chooses the axis remap in onSensorChanged and
     * is passed to adjustAxes and resetViewPosition.
     */
    int mOrientation = 1;

    private GestureDetector mGestureDetector;

    /**
     * Buffers of 16 floats (4x4 matrices) reused for every sensor event: tmpMat holds the raw
     * rotation and cameraRotationMat the remapped one sent to the renderer.
     */
    private float[] tmpMat = new float[16];
    private float[] cameraRotationMat = new float[16];

    protected String mThumbnailURI;

    private SensorManager mSensorManager;
    private Sensor mRotationSensor;

    private Point mScreenSizeInPixel;
    /**
     * Set by setScreenResolution; until then adustAndSetFOV only clamps, because the scaling needs
     * xdpi.
     */
    private DisplayMetrics mDisplayMetrics;

    public static final int WATCH_MODEL_WHOLE = 1;
    public static final int WATCH_MODEL_SPLIT = 2;

    public PanoramaControlView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        // This view serves as both gesture and double-tap listener, so one detector fed from
        // onTouch drives every gesture callback.
        mGestureDetector = new GestureDetector(mContext, this);
        mGestureDetector.setOnDoubleTapListener(this);
    }

    public PanoramaControlView(Context context)
    {
        this(context, null);
    }

    public void setScreenResolution(Point p, DisplayMetrics m)
    {
        mScreenSizeInPixel = p;
        mDisplayMetrics = m;
    }

    public void setOnTouchScreenListener(OnTouchScreenListener mOnTouchScreenListener) {
        this.mOnTouchScreenListener = mOnTouchScreenListener;
    }

    private OnTouchScreenListener mOnTouchScreenListener;

    /**
     * onSingleTapUp comes from the gesture detector; onActionDown and onActionUp come from onTouch
     * for ACTION_DOWN and for ACTION_UP or ACTION_CANCEL.
     */
    public interface OnTouchScreenListener{
        void onSingleTapUp(PanoramaControlView panoramaControlView);

        void onActionDown(PanoramaControlView panoramaControlView);

        void onActionUp(PanoramaControlView panoramaControlView);
    }

    public void onDestroy()
    {
    }

    /**
     * Called from onFinishInflate once children are inflated, except in the layout editor preview.
     */
    protected abstract void initView();
    protected abstract void createTextureRenderer(int r, int g);

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        if (this.isInEditMode()) return;
        initView();

    }


    public void setThumbnailURI(String uri)
    {
        mThumbnailURI = uri;
    }

    /**
     * Clamps FOV to between 75 and a ceiling of 155 for mode 2, 180 for mode 3 and 100 otherwise,
     * then scales the tangent of the half angle by the surface width in inches over the reference
     * width; the result is truncated to whole degrees. Before a surface size arrives the width is
     * 0, which yields 0 degrees.
     */
    private void adustAndSetFOV()
    {
        float fFOVMax = 100.f;
        switch(mRenderModel)
        {
            case 2:
                fFOVMax = 155.f;
                break;
            case 3:
                fFOVMax = 180.f;
                break;
            default:
                break;
        }

        if(FOV < 75.f)
        {
            FOV = 75.f;
        }
        else if(FOV > fFOVMax)
        {
            FOV = fFOVMax;
        }

        if(mDisplayMetrics != null)
        {
            // Scale the FOV by the physical surface width relative to the reference width
            float aspect = mSurfaceTextureWidth / mDisplayMetrics.xdpi;
            // Example: FOV 90 on a 1080 px wide surface at 440 xdpi gives 2.4545 in, a ratio of
            // about 1.0056 to the reference, atan(1 * 1.0056) = 45.16 degrees, doubled to 90.3 and
            // sent as 90.
            float deg = (float) Math.toDegrees(Math.atan(Math.tan(Math.toRadians(FOV / 2.0f)) * aspect / FOVReferenceWidthInInch)) * 2.f;
            if(mRenderer != null)
            {
                mRenderer.setFOVDegree((int)deg);
            }
        }
    }

    /**
     * FOV is recomputed before the mode is sent because the FOV ceiling depends on the mode;
     * without a renderer the mode is only stored for setupTextureRenderer.
     */
    public void setRenderModel(int mode)
    {
        mRenderModel = mode;

        if (mRenderer != null)
        {
            adustAndSetFOV();
        }

        if (mRenderer != null)
        {
            mRenderer.setPanoramaMode(mRenderModel);
        }
    }

    /**
     * Split turns the renderer's glass mode on and whole turns it off; any other value is stored
     * without effect here, and setupTextureRenderer later treats it as whole.
     */
    public void setWatchModel(int mode)
    {
        mWatchModel = mode;

        switch (mWatchModel)
        {
            case WATCH_MODEL_WHOLE:
                if (mRenderer != null)
                {
                    mRenderer.setGlassMode(false);
                }
                break;
            case WATCH_MODEL_SPLIT:
                if (mRenderer != null)
                {
                    mRenderer.setGlassMode(true);
                }
                break;
        }
    }

    public void setFilterID(int id)
    {
        mFilterID = id;
        if (mRenderer != null)
        {
            mRenderer.setFilterID(id);
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Replays the stored filter, FOV, panorama mode and glass mode onto a newly created renderer,
     * in the same FOV-then-mode order as setRenderModel; does nothing while mRenderer is null.
     */
    protected void setupTextureRenderer()
    {
        if (mRenderer == null) {
            return;
        }

        mRenderer.setFilterID(mFilterID);
        adustAndSetFOV();
        mRenderer.setPanoramaMode(mRenderModel);

        if(mWatchModel == WATCH_MODEL_SPLIT)
        {
            mRenderer.setGlassMode(true);
        }
        else
        {
            mRenderer.setGlassMode(false);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        if(mOnTouchScreenListener != null){
            mOnTouchScreenListener.onSingleTapUp(this);
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent event)
    {
    }

    /**
     * Maps view coordinates to a centre-origin frame with y pointing up, halving width and height
     * with integer division; on a 1000x600 view, touch (700, 100) becomes (200, 200).
     */
    Vec2f draggingPointFromScreenPoint(float x, float y)
    {
        return new Vec2f(x - getWidth() / 2, getHeight() / 2 - y);
    }

    /**
     * Inverse of draggingPointFromScreenPoint: on the same view, (200, 200) maps back to (700,
     * 100).
     */
    Vec2f screenPointFromDraggingPoint(float x, float y)
    {
        return new Vec2f(x + getWidth() / 2, getHeight() / 2 - y);
    }

    /**
     * Ignores the detector's distance deltas and moves the drag end to the finger's current
     * position, only between ACTION_DOWN and ACTION_UP and once the renderer reports ready.
     */
    @Override
    public boolean onScroll(MotionEvent startEvent, MotionEvent finishEvent, float distanceX, float distanceY)
    {

        if (mRenderer == null || !mRenderer.isReady())
        {
            return false;

        }

        synchronized (this)
        {
            if (isScrolling)
            {
                mRenderer.setDraggingEndState(draggingPointFromScreenPoint(finishEvent.getX(), finishEvent.getY()));
            }
        }

        return false;
    }

    /**
     * Commits the rotation so far and restarts dragging at the release point; onFrameTimerTicked
     * then extends the drag from there using the stored velocities.
     */
    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent finishEvent, float velocityX, float velocityY)
    {

        synchronized (this)
        {
            isFlinging  = true;

            flingVelocityX = velocityX;
            flingVelocityY = velocityY;

            if (mRenderer != null)
            {
                mRenderer.commitCameraRotation();

                mRenderer.resetDragging(draggingPointFromScreenPoint(finishEvent.getX(), finishEvent.getY()));
            }
        }

        return false;
    }


    @Override
    public void onLongPress(MotionEvent event)
    {

    }

    @Override
    public boolean onDoubleTap(MotionEvent event)
    {

        if (mRenderer != null)
        {
            synchronized (this)
            {
                mRenderer.resetViewPosition(mOrientation);
            }
        }

        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event)
    {


        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event)
    {
        return false;
    }

    /**
     * Returning true makes onTouch report ACTION_DOWN as consumed, so the rest of the gesture
     * keeps being delivered to the detector.
     */
    @Override
    public boolean onDown(MotionEvent event)
    {
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Two-finger events skip both the drag bookkeeping and the gesture detector.
        if(2 == event.getPointerCount())
            return false;

        synchronized (this)
        {
            // The raw action is used, so pointer down and up actions, which carry a pointer index,
            // match no case below.
            int action = event.getAction();
            switch(action)
            {
                case MotionEvent.ACTION_DOWN:
                    if (mRenderer != null)
                    {
                        // A fling still moving is committed first, so the distance it has already
                        // covered is kept when dragging restarts at the new touch point.
                        if(isFlinging)
                        {
                            mRenderer.commitDragging();
                        }

                        mRenderer.commitCameraRotation();
                        mRenderer.adjustAxes(mOrientation);
                        mRenderer.resetDragging(draggingPointFromScreenPoint(event.getX(), event.getY()));
                    }

                    // isScrolling stays set for the whole touch, which pauses sensor updates until
                    // the finger lifts.
                    isScrolling = true;
                    isFlinging = false;
                    flingVelocityX = flingVelocityY = 0;

                    if(mOnTouchScreenListener != null){
                        mOnTouchScreenListener.onActionDown(this);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isScrolling = false;
                    if (mRenderer != null)
                    {
                        mRenderer.commitDragging();
                    }

                    if(mOnTouchScreenListener != null){
                        mOnTouchScreenListener.onActionUp(this);
                    }

                    break;
            }
        }

        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Looks up a sensor, preferring the game rotation vector (which does not use the magnetometer)
     * and falling back to the rotation vector; if neither exists, no listener is registered and
     * only touch moves the view. Pair each call with onStop.
     */
    public void onStart()
    {
        if (mSensorManager == null || mRotationSensor == null)
        {
            mSensorManager = (SensorManager) (mContext.getSystemService(Context.SENSOR_SERVICE));
            mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);

            if (mRotationSensor == null)
            {
                mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            }

        }

        if (mRotationSensor != null)
        {
            mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void onResume()
    {

    }

    public void onPause()
    {

    }

    /**
     * Unregisters this listener from every sensor and clears the gesture flags, so a fling in
     * progress stops advancing on later frame ticks.
     */
    public void onStop()
    {
        if (mSensorManager != null)
        {
            mSensorManager.unregisterListener(this);
        }

        synchronized (this)
        {
            isScrolling = false;
            isFlinging = false;
        }
    }

    /**
     * Only asks for a redraw; the new rotation takes effect on the next sensor reading or touch
     * down.
     */
    public void onOrientationChanged(int rotation)
    {
        mOrientation = rotation;

        if (mRenderer != null)
        {
            mRenderer.setNeedRedraw();
        }
    }

    /**
     * Turns each rotation-vector reading into a 4x4 rotation matrix, remaps its axes for
     * mOrientation, turns it 90 degrees about X and sends it to the renderer. Readings are dropped
     * while the renderer is not ready or while a scroll or fling is active.
     */
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (mRenderer == null || !mRenderer.isReady() || event.values == null)
        {
            return;
        }

        float[] newValue = new float[event.values.length];
        for (int i = 0; i < newValue.length; i++)
        {
            newValue[i] = event.values[i];
        }

        SensorManager.getRotationMatrixFromVector(tmpMat, newValue);

        // Remap the device axes according to the current orientation value
        switch (mOrientation)
        {
            case 0:
            case 2:
            case 6:
            case 8:
            case 11:
            {
                // These orientation values swap the device axes: device Y becomes the new X and
                // device minus X the new Y.
                SensorManager.remapCoordinateSystem(tmpMat, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, cameraRotationMat);
                Matrix.rotateM(cameraRotationMat, 0, 90, 1, 0, 0);
            }

            break;

            case 1:
            case 7:
            case 9:
            case 12:
            default:
            {
                // Any other value, listed or not, keeps the device axes unchanged before the same
                // 90-degree turn.
                SensorManager.remapCoordinateSystem(tmpMat, SensorManager.AXIS_X, SensorManager.AXIS_Y, cameraRotationMat);
                Matrix.rotateM(cameraRotationMat, 0, 90, 1, 0, 0);
            }

            break;
        }

        synchronized (this)
        {
            if (!isScrolling && !isFlinging)
            {
                if (!isCameraBaseRotationSet)
                {
                    isCameraBaseRotationSet = true;
                    mRenderer.setCameraRotation(cameraRotationMat, true);
                }
                else
                {
                    mRenderer.setCameraRotation(cameraRotationMat, true);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        // Only records the size; unlike onSurfaceTextureSizeChanged, it sends no output size and
        // no FOV.
        mSurfaceTextureWidth = width;
        mSurfaceTextureHeight = height;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
    {
        mSurfaceTextureWidth = width;
        mSurfaceTextureHeight = height;
        if (mRenderer != null)
        {
            mRenderer.setOutputSize(width, height);
        }

        // FOV is recomputed because its scaled value depends on the surface width in inches.
        adustAndSetFOV();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
    }

    /**
     * While flinging, advances the drag end by velocity times elapsed time, then takes a fixed 32
     * per millisecond off the speed, split along the velocity direction. Example: velocity (3000,
     * 4000) over 16 ms moves 48 and 64 px; the speed is 5000, so the cuts are (19.2, 25.6) per ms,
     * or (307.2, 409.6) in total, which leaves (2692.8, 3590.4).
     */
    @Override
    public void onFrameTimerTicked(TextureSurfaceRenderer renderer, int timeElapsedInMillis)
    {
        synchronized (this)
        {
            if (isFlinging)
            {
                if (mRenderer != null)
                {
                    Vec2f draggingEndStateInVec2f = mRenderer.getDraggingEndState();
                    // The renderer keeps the drag end in centre-origin coordinates, so it is
                    // converted to view coordinates, where the fling velocities apply, and then
                    // converted back.
                    Vec2f mLastDraggingPos = screenPointFromDraggingPoint(draggingEndStateInVec2f.x, draggingEndStateInVec2f.y);

                    mLastDraggingPos.x += flingVelocityX * timeElapsedInMillis * FlingVelocityScaleX;
                    mLastDraggingPos.y += flingVelocityY * timeElapsedInMillis * FlingVelocityScaleY;

                    mRenderer.setDraggingEndState(draggingPointFromScreenPoint(mLastDraggingPos.x, mLastDraggingPos.y));
                }

                float flingVelocityScale = (float) Math.sqrt(flingVelocityX * flingVelocityX + flingVelocityY * flingVelocityY);
                float deceleration = Deceleration;
                float xDecelerationVelocity = deceleration * flingVelocityX / flingVelocityScale;
                float yDecelerationVelocity = deceleration * flingVelocityY / flingVelocityScale;
                float decelerationFlingVelocityX = xDecelerationVelocity * timeElapsedInMillis;
                float decelerationFlingVelocityY = yDecelerationVelocity * timeElapsedInMillis;


                // The fling ends, and the drag is committed, when either axis's cut would reach or
                // pass its velocity; a fling with a zero X or Y velocity therefore stops after its
                // first tick.
                if (Math.abs(flingVelocityX) <= Math.abs(decelerationFlingVelocityX) || Math.abs(flingVelocityY) <= Math.abs(decelerationFlingVelocityY))
                {
                    flingVelocityX = flingVelocityY = 0;
                    isFlinging = false;
                    if (mRenderer != null)
                    {
                        mRenderer.commitDragging();
                    }
                }
                else
                {
                    flingVelocityX -= decelerationFlingVelocityX;
                    flingVelocityY -= decelerationFlingVelocityY;
                }
            }
        }
    }
}
