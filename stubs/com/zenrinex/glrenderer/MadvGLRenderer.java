// Stand-in for the 360° GL renderer (a native panorama projection): it keeps the view state it is given and draws nothing.
package com.zenrinex.glrenderer;

/**
 * Records the view settings it is given and draws nothing. Matrix setters keep copies of their
 * arrays. Only the drag state is combined: commitDragging adds end minus start to the offset, and
 * resetCameraQuaternion, resetCameraRotation and resetViewPosition set the offset back to zero.
 */
public class MadvGLRenderer {
    private final String mLutPath;
    private final Vec2f mLutSourceSize;
    private final Vec2f mRenderSourceSize;
    private boolean mEnableDebug;
    private boolean mNeedDrawCaps;
    private boolean mFlipY;
    private int mFOVDegree;
    private float mFocalLength;
    private float[] mTextureMatrix;
    private float[] mGyroMatrix;
    private int mGyroMatrixRank;
    private float[] mPreRotationMatrix;
    private float[] mCameraPreRotationMatrix;
    private float[] mCameraPostRotationMatrix;
    private float[] mCameraQuaternion;
    private float[] mCameraRotation;
    private float[] mCommittedCameraRotation;
    private int mOrientation2D;
    private Vec2f mDraggingStart = new Vec2f(0, 0);
    private Vec2f mDraggingEnd = new Vec2f(0, 0);
    /** Sum of the committed drags, in dragging points. */
    private Vec2f mDraggingOffset = new Vec2f(0, 0);

    public MadvGLRenderer(String lutPath, Vec2f lutSourceSize, Vec2f renderSourceSize) {
        mLutPath = lutPath;
        mLutSourceSize = lutSourceSize;
        mRenderSourceSize = renderSourceSize;
    }

    /** No LUT is loaded, so there is no cache to clear. */
    public static void clearCachedLUT(String lutPath) {
    }

    public void setEnableDebug(boolean enable) {
        mEnableDebug = enable;
    }

    public void setNeedDrawCaps(boolean need) {
        mNeedDrawCaps = need;
    }

    public void setFlipY(boolean flipY) {
        mFlipY = flipY;
    }

    public void setFOVDegree(int fovDegree) {
        mFOVDegree = fovDegree;
    }

    public void setFocalLength(float focalLength) {
        mFocalLength = focalLength;
    }

    public void setTextureMatrix(float[] mat4x4) {
        mTextureMatrix = mat4x4.clone();
    }

    public void setGyroMatrix(float[] matrix, int rank) {
        mGyroMatrix = matrix.clone();
        mGyroMatrixRank = rank;
    }

    public void setPreRotationMatrix(float[] mat3x3) {
        mPreRotationMatrix = mat3x3.clone();
    }

    public void setCameraPreRotationMatrix(float[] mat3x3) {
        mCameraPreRotationMatrix = mat3x3.clone();
    }

    public void setCameraPostRotationMatrix(float[] mat3x3) {
        mCameraPostRotationMatrix = mat3x3.clone();
    }

    public void setCameraQuaternion(float x, float y, float z, float w, boolean animated) {
        mCameraQuaternion = new float[] {x, y, z, w};
    }

    public void resetCameraQuaternion(float x, float y, float z, float w, boolean animated) {
        mCameraQuaternion = new float[] {x, y, z, w};
        mDraggingOffset = new Vec2f(0, 0);
    }

    public void setCameraRotation(float[] mat, boolean animated) {
        mCameraRotation = mat.clone();
    }

    public void resetCameraRotation(float[] mat, boolean animated, int orientation2D) {
        mCameraRotation = mat.clone();
        mOrientation2D = orientation2D;
        mDraggingOffset = new Vec2f(0, 0);
    }

    public void commitCameraRotation() {
        mCommittedCameraRotation = mCameraRotation;
    }

    public void resetDragging(Vec2f start) {
        mDraggingStart = new Vec2f(start.x, start.y);
        mDraggingEnd = new Vec2f(start.x, start.y);
    }

    public void setDraggingEndState(Vec2f end) {
        mDraggingEnd = new Vec2f(end.x, end.y);
    }

    public Vec2f getDraggingEndState() {
        return new Vec2f(mDraggingEnd.x, mDraggingEnd.y);
    }

    /**
     * For example, start (10,0) and end (40,5) add (30,5) to the offset, and the next drag is
     * measured from (40,5).
     */
    public void commitDragging() {
        mDraggingOffset.x += mDraggingEnd.x - mDraggingStart.x;
        mDraggingOffset.y += mDraggingEnd.y - mDraggingStart.y;
        mDraggingStart = new Vec2f(mDraggingEnd.x, mDraggingEnd.y);
    }

    public void resetViewPosition(int orientation2D) {
        mOrientation2D = orientation2D;
        mDraggingOffset = new Vec2f(0, 0);
        mCommittedCameraRotation = null;
    }

    public void adjustAxes(int orientation2D) {
        mOrientation2D = orientation2D;
    }

    /** Draws nothing: the caller's clear is all that shows. */
    public void draw(int flags, int x, int y, int width, int height, boolean separateSourceTextures,
                     Vec2f sourceSize, Vec2f textureSize, int sourceTextureTarget, int sourceTextureL, int sourceTextureR) {
    }

    public void releaseNativeGLRenderer() {
        mTextureMatrix = null;
        mGyroMatrix = null;
    }
}
