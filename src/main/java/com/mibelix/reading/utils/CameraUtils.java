package com.mibelix.reading.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;

/**
 * Camera preview on a SurfaceView and video recording from it (android.hardware.Camera with
 * MediaRecorder). The camera opens whenever the preview's surface exists and is released when it
 * goes (the view hidden, the screen left), so a preview shown again comes back by itself. The
 * front camera is used first, when there is one.
 */
public class CameraUtils {
    private static final String TAG = "CameraUtils";

    private Activity mActivity;
    private SurfaceHolder mHolder;
    private boolean mSurfaceReady;

    private Camera mCamera;
    private int mCameraId = -1;
    private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private MediaRecorder mMediaRecorder;
    private int mRecordCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private final SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceReady = true;
            openCamera();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceReady = false;
            stop();
        }
    };

    public CameraUtils() {
    }

    /**
     * Shows the camera on surfaceView from now on.
     */
    public void create(SurfaceView surfaceView, Activity activity) {
        if (mHolder != null) {
            mHolder.removeCallback(mCallback);
        }
        mActivity = activity;
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(mCallback);
        if (findCameraId(mCameraFacing) < 0) {
            mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        mSurfaceReady = mHolder.getSurface() != null && mHolder.getSurface().isValid();
        if (mSurfaceReady) {
            openCamera();
        }
    }

    /**
     * Switches between the front and the back camera (when both exist).
     */
    public void changeCamera() {
        int other = mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (findCameraId(other) < 0) {
            return;
        }
        stop();
        mCameraFacing = other;
        if (mSurfaceReady) {
            openCamera();
        }
    }

    /**
     * Starts recording the camera with sound into dir/name.mp4 and returns that path. Without an
     * open camera (no preview yet) nothing is recorded.
     */
    public String startRecord(String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String path = dir + File.separator + name + ".mp4";
        if (mCamera == null || mHolder == null) {
            Log.e(TAG, "startRecord: the camera is not open");
            return path;
        }
        try {
            mCamera.unlock();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setProfile(CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_480P)
                    : CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH));
            mMediaRecorder.setOutputFile(path);
            mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
            mMediaRecorder.setOrientationHint(getRecordOrientation());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mRecordCamera = mCameraFacing;
        } catch (Exception e) {
            Log.e(TAG, "startRecord", e);
            releaseRecorder();
        }
        return path;
    }

    /**
     * Ends the recording and keeps the preview.
     */
    public void stopRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before any frame was written: the file holds no video
            Log.e(TAG, "stopRecord", e);
        }
        releaseRecorder();
    }

    /**
     * Which camera (Camera.CameraInfo.CAMERA_FACING_FRONT or _BACK) made the last recording.
     */
    public int getRecordCamera() {
        return mRecordCamera;
    }

    /**
     * Ends any recording and releases the camera; it opens again when the preview's surface comes
     * back.
     */
    public void stop() {
        stopRecord();
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "stopPreview", e);
            }
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Releases everything and forgets the preview.
     */
    public void destroy() {
        stop();
        if (mHolder != null) {
            mHolder.removeCallback(mCallback);
        }
        mHolder = null;
        mActivity = null;
        mSurfaceReady = false;
    }

    private void openCamera() {
        if (mCamera != null || mHolder == null) {
            return;
        }
        mCameraId = findCameraId(mCameraFacing);
        if (mCameraId < 0) {
            return;
        }
        try {
            mCamera = Camera.open(mCameraId);
            mCamera.setDisplayOrientation(getDisplayOrientation());
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                mCamera.setParameters(parameters);
            }
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            // no camera permission, or the camera is in use
            Log.e(TAG, "openCamera", e);
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (mCamera != null) {
                try {
                    mCamera.lock();
                } catch (RuntimeException e) {
                    Log.e(TAG, "lock", e);
                }
            }
        }
    }

    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /** The screen's rotation in degrees. */
    private int getScreenDegrees() {
        if (mActivity == null) {
            return 0;
        }
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The preview's rotation that shows the picture upright on the screen. */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees = getScreenDegrees();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front preview is mirrored
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** The rotation written into the video, so players show it as the screen did. */
    private int getRecordOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees = getScreenDegrees();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
