/*
 * Renders each video frame from an external OES texture through MadvGLRenderer onto the output
 * surface, and feeds it a per-frame 3x3 gyro matrix. draw picks the drawing path from three
 * inputs: whether a filter is set, whether glass mode is on, and the panorama mode's letterboxing.
 * Those paths use lazily created offscreen GLRenderTextures and a GLFilterCache. The gyro matrix
 * comes from one of two places, chosen in updateGyroData. One is a text .gyro file found by the
 * constructor, read forward and cached line by line. The other is a binary blob read from the
 * player's metadata in onMediaPlayerPrepared. initGLComponents must run before draw, which
 * dereferences madvGLRenderer; until then the forwarding setters do nothing, and most of them
 * request a redraw through setNeedRedraw.
 */
package com.zenrinex.madv.gles;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.zenrinex.android.media.MediaPlayer;
import com.zenrinex.android.media.MetaData;
import com.zenrinex.glrenderer.GLFilterCache;
import com.zenrinex.glrenderer.GLRenderTexture;
import com.zenrinex.glrenderer.MadvGLRenderer;
import com.zenrinex.glrenderer.Vec2f;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Glass mode splits the output into two halves, left/right when landscape and top/bottom
 * otherwise, and draws the same frame into each.
 */
public class MadvTextureRenderer extends TextureSurfaceRenderer
{
    protected final static String TAG = "QD.GL";

    public static final int DEFAULT_INPUT_WIDTH = 1440;
    public static final int DEFAULT_INPUT_HEIGHT = 720;

    /**
     * Values returned by orientation2DFromScreenOrientation and handed to the renderer's
     * orientation-aware calls.
     */
    public static final int OrientationNormal = 0;
    public static final int OrientationMirror = 1;
    public static final int OrientationRotateLeft = 2;
    public static final int OrientationRotateLeftMirror = 3;
    public static final int OrientationRotateRight = 4;
    public static final int OrientationRotateRightMirror = 5;
    public static final int OrientationRotate180Degree = 6;
    public static final int OrientationRotate180DegreeMirror = 7;

    /**
     * Index into textures; the selected name is passed to madvGLRenderer.draw as both texture
     * arguments.
     */
    protected int textureIndex = 0;
    /**
     * Filled with two GL texture names by initGLComponents.
     */
    protected int[] textures = new int[] {0, 0};
    protected Context ctx;
    protected String sourceURI;
    protected String lutPath;

    protected boolean isGlassMode = false;
    /**
     * Combined with the LUT sub-flag into glResFlags; values 0 and 4 also turn on aspect-fit
     * letterboxing in draw.
     */
    protected int panoramaMode = 3;
    protected int filterID = 0;
    protected int fov = 140;
    /**
     * Target passed with each draw, since the source frame lives in an external texture rather
     * than a GL_TEXTURE_2D.
     */
    protected int sourceTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

    /**
     * Same matrix identityTextureMatrix rebuilds: it negates the y texture coordinate and adds 1,
     * so t maps to 1 - t.
     */
    protected float[] textureMatrix = new float[] {
            1,0,0,0,
            0,-1,0,0,
            0,0,1,0,
            0,1,0,1
    };

    protected MadvGLRenderer madvGLRenderer = null;
    private GLFilterCache filterCache = null;
    private GLRenderTexture renderTexture0 = null;
    private GLRenderTexture renderTexture1 = null;

    protected boolean mIsGyroAdjustEnabled = false;
    private String mGyroDataPath = null;
    /**
     * mFilledGyroLines counts file lines already parsed into mGyroMatrixDatas, so each line is
     * read once and earlier frames come from the cache.
     */
    private int mGyroLineNumber = 0;
    private int[] mGyroLineLengths = null;
    /**
     * Nine floats per frame, row i stored at offset 9*i.
     */
    private float[] mGyroMatrixDatas = null;
    private int mFilledGyroLines = 0;

    /**
     * Start of the first matrix record inside mGyroStringData; record n begins at n *
     * mBytesPerGyroStringLine plus this offset.
     */
    int mGyroDataBytesOffset = 0;
    byte[] mGyroStringData = null;
    int mBytesPerGyroStringLine = 4 * 9;	// Size of float per value * 9 values.
    /**
     * A value above zero, set only from metadata, selects the binary gyro branch when no .gyro
     * file was found.
     */
    int mGyroStringBytesSize = 0;

    protected float mFPS = 29.97f;

    /**
     * Added to the computed frame number before indexing the binary gyro records.
     */
    protected static final int GyroDataFrameNumberOffset = 0;


    public MadvTextureRenderer(Context context, String url, SurfaceTexture outputTexture, int outputWidth, int outputHeight, StateListener listener)
    {
        super(outputTexture, outputWidth, outputHeight, listener);
        Log.d(TAG, "MadvTextureRenderer::MadvTextureRenderer(Context context, SurfaceTexture outputTexture, int outputWidth, int outputHeight)");

        this.ctx = context;
        this.sourceURI = url;

        // Look for a text gyro file next to the .MP4 file (xxx.MP4 -> xxx.gyro).
        try
        {
            // The single group captures everything before a case-insensitive ".mp4", giving the
            // base name for the gyro file.
            Pattern ptSourceURL = Pattern.compile("(.+)\\.[mM][pP]4");
            Matcher matcher = ptSourceURL.matcher(url);
            if(matcher.find() && 1 == matcher.groupCount())
            {
                this.mGyroDataPath = matcher.group(1) + ".gyro";
                File gyroFile = new File(this.mGyroDataPath);
                if(!gyroFile.exists())
                {
                    // With no file, the path stays null and updateGyroData falls back to metadata
                    // gyro data, if any.
                    this.mGyroDataPath = null;
                }
                else
                {
                    // Estimate the line count from the file size.
                    int linesPerGyroFile = ((int)(gyroFile.length() / 17)) + 1;
                    // Example: a 1700-byte file gives 1700 / 17 + 1 = 101 lines, so 909 floats;
                    // updateGyroData clamps frame numbers to this capacity.
                    mGyroMatrixDatas = new float[linesPerGyroFile * 9];
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the frame rate and the binary gyro record layout from the prepared player's metadata;
     * a null player or a missing "gyro-size" key leaves the defaults in place.
     */
    public void onMediaPlayerPrepared(MediaPlayer mp)
    {
        if (null == mp)
        {
            return;
        }
        try
        {
            // RTSP sources are skipped, so the binary gyro branch stays off for streams.
            if (!sourceURI.contains("rtsp"))
            {
                MetaData meta = mp.getMediaMetaData();

                if (meta != null && meta.containsKey("gyro-size"))
                {
                    // mFPS converts surface timestamps into frame numbers in updateGyroData.
                    mFPS = mp.getVideoFormat().getFloat("frmR");
                    Log.e(TAG, ", mFPS = " + mFPS);

                    mGyroStringBytesSize = meta.getInteger("gyro-size");
                    mBytesPerGyroStringLine = meta.getInteger("gyro-size-per-frame");
                    mGyroStringData = meta.getByteBuffer("gyro-data");
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void setGyroAdjustEnabled(boolean toBeEnabled)
    {
        this.mIsGyroAdjustEnabled = toBeEnabled;
    }

    public boolean isGyroAdjustEnabled()
    {
        return this.mIsGyroAdjustEnabled;
    }

    BufferedReader br = null;
    InputStreamReader isr = null;
    FileInputStream fis = null;
    boolean gyroFileOpened = false;

    /**
     * Fetches the gyro matrix for the frame whose timestamp the surface texture currently holds,
     * and pushes it to madvGLRenderer. It does nothing while gyro adjustment is disabled, or when
     * nLastFrame is positive and the frame is past it.
     */
    protected void updateGyroData(SurfaceTexture subject, int nLastFrame)
    {
        // Identity default; it is what the binary branch's error path falls back to when no value
        // was decoded.
        float[] mat3x3Gyro = new float[] {
                1, 0, 0,
                0, 1, 0,
                0, 0, 1
        };

        if (!this.mIsGyroAdjustEnabled)
        {
            return;
        }

        long timestamp = subject.getTimestamp();
        // Nanosecond timestamp to frame index; e.g. 2,000,000,000 ns at 29.97 fps gives
        // round(59.94) = 60.
        int currentFrameNumber = Math.round(mFPS * timestamp / 1000000000.0f);
        if(nLastFrame > 0 && currentFrameNumber > nLastFrame)
        {
            return;
        }

        if(null != this.mGyroDataPath)
        {
            // gyroFileOpened makes the open a one-time attempt, so a failed open is not retried on
            // every frame.
            if (null == this.br && !this.gyroFileOpened)
            {
                try
                {
                    fis = new FileInputStream(this.mGyroDataPath);
                    isr = new InputStreamReader(fis);
                    br = new BufferedReader(isr);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                this.gyroFileOpened = true;
            }

            if(null != br)
            {
                try
                {
                    // Keeps the index inside the preallocated table; with 101 cached rows, frame
                    // 150 is treated as frame 100.
                    if(currentFrameNumber >= this.mGyroMatrixDatas.length / 9)
                    {
                        currentFrameNumber = (this.mGyroMatrixDatas.length / 9) - 1;
                    }
                    // Reads only the lines not yet cached, up to the current frame. Seeking
                    // backwards reuses cached rows; seeking forwards reads ahead in one call.
                    for(int i = mFilledGyroLines ; i <= currentFrameNumber ; ++i)
                    {
                        String line = br.readLine();
                        if(null != line)
                        {
                            ++mFilledGyroLines;
                            // Nine comma-separated numeric fields; find() accepts them anywhere in
                            // the line.
                            Pattern ptNumber = Pattern.compile("([+\\-0-9\\.]*),([+\\-0-9\\.]*),([+\\-0-9\\.]*),([+\\-0-9\\.]*),([+\\-0-9\\.]*),([+\\-0-9\\.]*),([+\\-0-9\\.]*),([+\\-0-9\\.]*),([+\\-0-9\\.]*)");
                            Matcher matcher = ptNumber.matcher(line);

                            Log.v(TAG, "updateGyroData : Frame#" + currentFrameNumber + " (" + subject.getTimestamp() + ") : '" + line + "'");
                            int nBaseOffset = 9*i;

                            if(matcher.find())
                            {
                                for(int j = 0 ; j < 9 ; ++j)
                                {
                                    this.mGyroMatrixDatas[nBaseOffset + j] = Float.valueOf(matcher.group(j + 1));
                                }
                            }
                            else
                            {
                                // A line that does not match stores an identity matrix, so that
                                // frame gets no rotation.
                                for (int j = 0 ; j < 9 ; ++j)
                                {
                                    this.mGyroMatrixDatas[nBaseOffset + j] = 0;
                                }
                                this.mGyroMatrixDatas[nBaseOffset + 0] = 1;
                                this.mGyroMatrixDatas[nBaseOffset + 4] = 1;
                                this.mGyroMatrixDatas[nBaseOffset + 8] = 1;
                            }
                        }
                        else
                        {
                            // At end of file the streams are closed and br is cleared without
                            // pushing a matrix. Because gyroFileOpened stays true, later calls set
                            // no matrix from the file.
                            br.close();
                            isr.close();
                            fis.close();
                            br = null;
                            return;
                        }
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    this.br = null;
                    return;
                }

                if(null != madvGLRenderer)
                {
                    // Uses the possibly clamped frame number, so frames past the file's capacity
                    // reuse the last cached row.
                    int nBaseOffset = 9*currentFrameNumber;
                    for(int j = 0 ; j < 9 ; ++j)
                    {
                        mat3x3Gyro[j] = this.mGyroMatrixDatas[nBaseOffset + j];
                    }
                    madvGLRenderer.setGyroMatrix(mat3x3Gyro, 3);
                }
            }
        }
        else if(this.mGyroStringBytesSize > 0 && null != madvGLRenderer)
        {
            int nGyroLineIndex = currentFrameNumber + GyroDataFrameNumberOffset;
            if(nGyroLineIndex < 0)
            {
                nGyroLineIndex = 0;
            }

            // Past the end of the blob, the index is clamped to the last complete record. E.g. a
            // 400-byte blob with 36-byte records gives 400 / 36 - 1 = 10. Too small a blob returns
            // without an update.
            if (nGyroLineIndex * this.mBytesPerGyroStringLine + this.mGyroDataBytesOffset >= this.mGyroStringData.length)
            {
                nGyroLineIndex = ((this.mGyroStringData.length - this.mGyroDataBytesOffset) / this.mBytesPerGyroStringLine) - 1;
                if (nGyroLineIndex < 0)
                {
                    return;
                }
            }
            try
            {
                // Each record holds nine 4-byte floats; record 10 with 36-byte records and zero
                // offset starts at byte 360.
                int byteOffset = nGyroLineIndex * this.mBytesPerGyroStringLine + this.mGyroDataBytesOffset;
                for (int i = 0; i < 9; i++)
                {
                    int intValue = ((this.mGyroStringData[byteOffset++]) & 0x000000FF); // Assume little-endian.
                    // Masks strip the sign extension Java applies when a byte is promoted to int.
                    // The top byte needs no mask because the shift by 24 pushes the extended bits
                    // out.
                    intValue |= (((this.mGyroStringData[byteOffset++]) << 8) & 0x0000FF00);
                    intValue |= (((this.mGyroStringData[byteOffset++]) << 16) & 0x00FF0000);
                    intValue |= (((this.mGyroStringData[byteOffset++]) << 24));

                    mat3x3Gyro[i] = Float.intBitsToFloat(intValue);

                    System.out.print(mat3x3Gyro[i] + " = 0x" + Integer.toHexString(intValue) + ", ");
                }


                madvGLRenderer.setGyroMatrix(mat3x3Gyro, 3);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Whatever mat3x3Gyro holds when the exception is thrown, starting from identity,
                // is passed with 0 instead of 3.
                madvGLRenderer.setGyroMatrix(mat3x3Gyro, 0);
            }
        }
    }

    /**
     * Renders one frame. It sizes the per-eye target, computes the letterboxed content rectangle,
     * lazily prepares offscreen textures, then takes one of four paths by filter and glass mode.
     * It always returns true.
     */
    @Override
    public boolean draw()
    {
        int texture = sourceTextureTarget;
        int glResMode = textures[textureIndex];
        // Sub-flag 16 is set only when a LUT path exists; initGLComponents sets lutPath to null.
        int glResSubMode = (lutPath == null) ? 0 : 16;
        int glResFlags = glResSubMode;
        glResFlags |= panoramaMode;
        int idxFilter = filterID;
        boolean useGlassMode = isGlassMode;
        Vec2f viewDimension = new Vec2f(inputWidth, inputHeight);

        int texWidth = outputWidth;
        int texHeight = outputHeight;
        // In glass mode each eye gets half of the longer side, e.g. 1920x1080 output gives
        // 960x1080 per eye.
        if (useGlassMode)
        {
            if (outputWidth > outputHeight)
            {
                texWidth = outputWidth / 2;
            }
            else
            {
                texHeight = outputHeight / 2;
            }
        }

        int contentWidth = texWidth;
        int contentHeight = texHeight;

        switch (panoramaMode)
        {
            case 0:
            case 4:
                if (inputWidth <= 0 || inputHeight <= 0)
                {
                    // A missing input size is replaced in the fields themselves, so later frames
                    // also use 1440x720.
                    inputWidth = DEFAULT_INPUT_WIDTH;
                    inputHeight = DEFAULT_INPUT_HEIGHT;
                }

                // Aspect fit in integer math. E.g. 1440x720 input on a 1080x1920 target gives
                // 1440*1920/720 = 3840 > 1080, so contentHeight = 720*1080/1440 = 540, centred at
                // y = (1920-540)/2 = 690.
                if (inputWidth * texHeight / inputHeight > texWidth)
                {
                    contentHeight = inputHeight * texWidth / inputWidth;
                }
                else if (inputHeight * texWidth / inputWidth > texHeight)
                {
                    contentWidth = inputWidth * texHeight / inputHeight;
                }
                break;
            default:
                break;
        }
        // Offscreen work is needed whenever a filter or glass mode is active. renderTexture1
        // exists only when both are, because the filter then needs a second pass.
        if (idxFilter != 0 || useGlassMode)
        {
            if (null == this.filterCache)
            {
                this.filterCache = new GLFilterCache();
            }

            if (null == renderTexture0)
            {
                renderTexture0 = new GLRenderTexture(texWidth, texHeight);
            }
            else
            {
                renderTexture0.resizeIfNecessary(texWidth, texHeight);
            }
            if (idxFilter != 0 && useGlassMode)
            {
                if (null == renderTexture1)
                {
                    renderTexture1 = new GLRenderTexture(texWidth, texHeight);
                }
                else
                {
                    renderTexture1.resizeIfNecessary(texWidth, texHeight);
                }
            }
        }

        // The whole surface is cleared before drawing, so the letterbox bars and the unused half
        // around each eye stay transparent black.
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // FOV and texture matrix are pushed every frame, so values set before the renderer
        // existed, such as fov, still take effect.
        madvGLRenderer.setFOVDegree(fov);
        madvGLRenderer.setTextureMatrix(textureMatrix);
        if (idxFilter != 0)
        {
            if (useGlassMode)
            {
                // Pass 1 draws the panorama into renderTexture0, pass 2 filters it into
                // renderTexture1, and then two index-0 renders copy the result into each eye.
                renderTexture0.blit();

                madvGLRenderer.draw(glResFlags, 0, 0, renderTexture0.getWidth(), renderTexture0.getHeight(), false,
                        viewDimension, viewDimension,
                        texture, glResMode, glResMode);
                renderTexture0.unblit();

                renderTexture1.blit();
                filterCache.render(idxFilter, 0, 0, renderTexture1.getWidth(), renderTexture1.getHeight(),
                        renderTexture0.getTexture(), GLES20.GL_TEXTURE_2D, 0, new Vec2f(0, 0), new Vec2f(1, 1));
                renderTexture1.unblit();

                if (outputWidth > outputHeight)
                {
                    filterCache.render(0, (texWidth - contentWidth) / 2, (texHeight - contentHeight) / 2, contentWidth, contentHeight,
                            renderTexture1.getTexture(), GLES20.GL_TEXTURE_2D, 0, new Vec2f(0, 0), new Vec2f(1, 1));
                    // The second copy is shifted by one eye width (or by one eye height below),
                    // placing it in the other half.
                    filterCache.render(0, (texWidth - contentWidth) / 2 + texWidth, (texHeight - contentHeight) / 2, contentWidth, contentHeight,
                            renderTexture1.getTexture(), GLES20.GL_TEXTURE_2D, 0, new Vec2f(0, 0), new Vec2f(1, 1));
                }
                else
                {
                    filterCache.render(0, (texWidth - contentWidth) / 2, (texHeight - contentHeight) / 2, contentWidth, contentHeight,
                            renderTexture1.getTexture(), GLES20.GL_TEXTURE_2D, 0, new Vec2f(0, 0), new Vec2f(1, 1));
                    filterCache.render(0, (texWidth - contentWidth) / 2, (texHeight - contentHeight) / 2 + texHeight, contentWidth, contentHeight,
                            renderTexture1.getTexture(), GLES20.GL_TEXTURE_2D, 0, new Vec2f(0, 0), new Vec2f(1, 1));
                }
            }
            else
            {
                // Without glass mode a single filter pass writes straight to the screen in the
                // letterboxed rectangle.
                renderTexture0.blit();
                madvGLRenderer.draw(glResFlags, 0, 0, renderTexture0.getWidth(), renderTexture0.getHeight(), false,
                        viewDimension, viewDimension,
                        texture, glResMode, glResMode);
                renderTexture0.unblit();
                filterCache.render(idxFilter, (texWidth - contentWidth) / 2, (texHeight - contentHeight) / 2, contentWidth, contentHeight,
                        renderTexture0.getTexture(), GLES20.GL_TEXTURE_2D, 0, new Vec2f(0, 0), new Vec2f(1, 1));
            }
        }
        else
        {
            if (useGlassMode)
            {
                // Glass mode without a filter renders once offscreen and copies that texture to
                // both halves with filter index 0.
                renderTexture0.blit();
                madvGLRenderer.draw(glResFlags, 0, 0, renderTexture0.getWidth(), renderTexture0.getHeight(), false,
                        viewDimension, viewDimension,
                        texture, glResMode, glResMode);
                renderTexture0.unblit();
                if (outputWidth > outputHeight)
                {
                    filterCache.render(0, (texWidth - contentWidth) / 2, (texHeight - contentHeight) / 2, contentWidth, contentHeight,
                            renderTexture0.getTexture(), GLES20.GL_TEXTURE_2D, 0, new Vec2f(0, 0), new Vec2f(1, 1));
                    filterCache.render(0, (texWidth - contentWidth) / 2 + texWidth, (texHeight - contentHeight) / 2, contentWidth, contentHeight,
                            renderTexture0.getTexture(), GLES20.GL_TEXTURE_2D, 0, new Vec2f(0, 0), new Vec2f(1, 1));
                }
                else
                {
                    filterCache.render(0, (texWidth - contentWidth) / 2, (texHeight - contentHeight) / 2, contentWidth, contentHeight,
                            renderTexture0.getTexture(), GLES20.GL_TEXTURE_2D, 0, new Vec2f(0, 0), new Vec2f(1, 1));
                    filterCache.render(0, (texWidth - contentWidth) / 2, (texHeight - contentHeight) / 2 + texHeight, contentWidth, contentHeight,
                            renderTexture0.getTexture(), GLES20.GL_TEXTURE_2D, 0, new Vec2f(0, 0), new Vec2f(1, 1));
                }
            }
            else
            {
                // Plain path: no offscreen texture, the renderer draws directly into the centred
                // content rectangle.
                madvGLRenderer.draw(glResFlags, (texWidth - contentWidth) / 2, (texHeight - contentHeight) / 2, contentWidth, contentHeight, false,
                        viewDimension, viewDimension,
                        texture, glResMode, glResMode);
            }
        }

        return true;
    }

    /**
     * Runs with the GL context current and creates the GL objects draw depends on. Fresh texture
     * names and renderer state replace any from a previous context.
     */
    @Override
    protected void initGLComponents()
    {
        Log.e(TAG, "MadvTextureRenderer::initGLComponents()");

        GLES20.glGenTextures(2, textures, 0);
        checkGlError("Texture generate");
        lutPath = null;

        // Source and viewport sizes given to the renderer at construction; draw later passes the
        // actual input size per frame.
        Vec2f vec2 = new Vec2f(3456, 1728);
        Vec2f viewport = new Vec2f(3456, 1728);
        Log.e("MadvGL", "Before create : " + lutPath);
        madvGLRenderer = new MadvGLRenderer(lutPath, vec2, viewport);
        madvGLRenderer.setEnableDebug(false);
        madvGLRenderer.setNeedDrawCaps(false);

        // Called with the same lutPath given to the constructor, which is null here.
        MadvGLRenderer.clearCachedLUT(lutPath);

        madvGLRenderer.setFlipY((false));

        GlUtil.checkGlError(" new MadvGLRenderer ");
    }

    /**
     * Releases GL-side objects and clears the references. draw and initGLComponents recreate them
     * later, since draw tests each one for null.
     */
    @Override
    protected void deinitGLComponents()
    {
        Log.e(TAG, "MadvTextureRenderer::deinitGLComponents()");
        GLES20.glDeleteTextures(1, textures, 0);
        if (null != madvGLRenderer)
        {
            madvGLRenderer.releaseNativeGLRenderer();
            madvGLRenderer = null;
        }

        if (null != filterCache)
        {
            filterCache.releaseGLObjects();
            filterCache = null;
        }
        if (null != renderTexture0)
        {
            renderTexture0.releaseGLObjects();
            renderTexture0 = null;
        }
        if (null != renderTexture1)
        {
            renderTexture1.releaseGLObjects();
            renderTexture1 = null;
        }
    }

    /**
     * The redraw is requested only when the value actually changes; setFilterID below follows the
     * same rule.
     */
    public void setGlassMode(boolean enable)
    {
        if (isGlassMode == enable) return;
        isGlassMode = enable;
        setNeedRedraw();
    }

    public void setFilterID(int idx)
    {
        if (filterID == idx) return;
        filterID = idx;
        setNeedRedraw();
    }

    /**
     * Unlike the two setters above, this one always requests a redraw, even for an unchanged
     * value.
     */
    public void setPanoramaMode(int panoMode)
    {
        panoramaMode = panoMode;
        setNeedRedraw();
    }

    /**
     * Returns the output surface size, not the per-eye size used in glass mode.
     */
    public int getTextureWidth()
    {
        return outputWidth;
    }

    public int getTextureHeight()
    {
        return outputHeight;
    }

    public int getNextInputWidth()
    {
        return nextInputWidth;
    }

    public int getNextInputHeight()
    {
        return nextInputHeight;
    }

    /**
     * Like the forwarding setters below, this is a no-op while madvGLRenderer is null, i.e. before
     * initGLComponents or after deinitGLComponents.
     */
    public void setPreRotationMatrix(float[] matrix3x3)
    {
        if (null != madvGLRenderer)
        {
            madvGLRenderer.setPreRotationMatrix(matrix3x3);
            setNeedRedraw();
        }
    }

    public void setCameraPreRotationMatrix(float[] mat3x3)
    {
        if (null != madvGLRenderer)
        {
            madvGLRenderer.setCameraPreRotationMatrix(mat3x3);
            setNeedRedraw();
        }
    }

    public void setCameraPostRotationMatrix(float[] mat3x3)
    {
        if (null != madvGLRenderer)
        {
            madvGLRenderer.setCameraPostRotationMatrix(mat3x3);
            setNeedRedraw();
        }
    }

    /**
     * Requests no redraw. draw also overwrites the renderer's matrix with the textureMatrix field
     * on every frame.
     */
    public void setTextureMatrix(float[] mat4x4)
    {
        if (null != madvGLRenderer)
        {
            madvGLRenderer.setTextureMatrix(mat4x4);
        }
    }

    public void setCameraQuaternion(float x, float y, float z, float w, boolean bAnimated)
    {
        if (null != madvGLRenderer)
        {
            madvGLRenderer.setCameraQuaternion(x, y, z, w, bAnimated);
            setNeedRedraw();
        }
    }

    public void resetCameraQuaternion(float x, float y, float z, float w, boolean bAnimated)
    {
        if (null != madvGLRenderer)
        {
            madvGLRenderer.resetCameraQuaternion(x, y, z, w, bAnimated);
            setNeedRedraw();
        }
    }

    public void setCameraRotation(float[] mat3x3, boolean bAnimated)
    {
        if (null != madvGLRenderer)
        {
            madvGLRenderer.setCameraRotation(mat3x3, bAnimated);
            setNeedRedraw();
        }
    }

    /**
     * The Android screen orientation is mapped through orientation2DFromScreenOrientation before
     * being passed on; resetViewPosition and adjustAxes do the same.
     */
    public void resetCameraRotation(float[] mat3x3, boolean bAnimated, int screenOrientation)
    {
        if (null != madvGLRenderer)
        {
            madvGLRenderer.resetCameraRotation(mat3x3, bAnimated, orientation2DFromScreenOrientation(screenOrientation));
            setNeedRedraw();
        }
    }

    public void commitCameraRotation()
    {
        if (null != madvGLRenderer)
        {
            madvGLRenderer.commitCameraRotation();
            setNeedRedraw();
        }
    }

    public void setDraggingEndState(Vec2f draggingEnd)
    {
        if (null != madvGLRenderer)
        {
            madvGLRenderer.setDraggingEndState(draggingEnd);
            setNeedRedraw();
        }
    }

    /**
     * Before the renderer exists this returns a new zero vector rather than null.
     */
    public Vec2f getDraggingEndState()
    {
        if (null != madvGLRenderer)
        {
            return madvGLRenderer.getDraggingEndState();
        }
        return new Vec2f(0, 0);
    }

    public void resetDragging(Vec2f trans)
    {
        if (null != madvGLRenderer)
        {
            madvGLRenderer.resetDragging(trans);
            setNeedRedraw();
        }
    }

    public void commitDragging()
    {
        if (null != madvGLRenderer)
        {
            madvGLRenderer.commitDragging();
            setNeedRedraw();
        }
    }

    public void resetViewPosition(int screenOrientation)
    {
        if (null != madvGLRenderer)
        {
            madvGLRenderer.resetViewPosition(orientation2DFromScreenOrientation(screenOrientation));
            setNeedRedraw();
        }
    }

    public void adjustAxes(int screenOrientation)
    {
        if (null != madvGLRenderer)
        {
            madvGLRenderer.adjustAxes(orientation2DFromScreenOrientation(screenOrientation));
            setNeedRedraw();
        }
    }

    public void setFocalLength(float focalLength)
    {
        if (null != madvGLRenderer)
        {
            madvGLRenderer.setFocalLength(focalLength);
            setNeedRedraw();
        }
    }

    /**
     * fov is stored even without a renderer, so draw applies it once one exists.
     */
    public void setFOVDegree(int fovDegree)
    {
        this.fov = fovDegree;
        if (null != madvGLRenderer)
        {
            madvGLRenderer.setFOVDegree(fovDegree);
        }
        setNeedRedraw();
    }

    /**
     * glGetError reports one pending flag per call, so the loop drains every queued error and logs
     * each one.
     */
    public void checkGlError(String op)
    {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
        {
            String msg = op + ": glError " + GLUtils.getEGLErrorString(error);
            Log.e("SurfaceTest", msg);
        }
    }

    /**
     * Builds identity (indices 0, 5, 10, 15) and then sets [5] = -1 and [13] = 1. That reproduces
     * the initial textureMatrix, mapping a y coordinate of 0.25 to 0.75.
     */
    protected void identityTextureMatrix()
    {
        for (int i = 0; i < 16; i++)
        {
            textureMatrix[i] = 0;
        }
        for (int i = 0; i < 16; i += 5)
        {
            textureMatrix[i] = 1.0f;
        }
        textureMatrix[5] = -1.0f;
        textureMatrix[13] = 1.0f;
    }

    /**
     * Landscape variants map to OrientationRotateRight, reverse landscape to
     * OrientationRotateLeft, and reverse portrait to OrientationRotate180DegreeMirror. Portrait
     * variants and any unlisted value give OrientationNormal.
     */
    public static final int orientation2DFromScreenOrientation(int screenOrientation)
    {
        int orientation2D = 0;
        switch (screenOrientation)
        {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                orientation2D = 4;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                orientation2D = 2;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                orientation2D = 7;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                orientation2D = 0;
                break;
            default:
                break;
        }
        return orientation2D;
    }
}
