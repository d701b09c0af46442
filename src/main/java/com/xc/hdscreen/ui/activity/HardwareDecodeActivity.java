package com.xc.hdscreen.ui.activity;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Decodes H.264 data onto a full-screen SurfaceView. Decoding waits for surfaceChanged, when the
 * size is known.
 */
public class HardwareDecodeActivity extends Activity implements SurfaceHolder.Callback {


    public static final String MIMY_type_h264 = "video/avc";
    public static final String MIMY_type_h265 = "video/hevc";
    private playerThread mPlayer = null;
    private String reqjson = "{\"channel_id\":0,\"dev_passwd\":\"admin\",\"dev_username\":\"admin\",\"device_id\":\"9874019640358\",\"cmd\":\"cmd_play_live_video\",\"stream_id\":2}";
    private String deviceId = "9874019640358";
    /**
     * Each input sample is as much of this 25,165,824-byte array as a codec input buffer holds.
     */
    static byte[] yArray=new byte[24*1024*1024];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SurfaceView sv = new SurfaceView(this);
        sv.getHolder().addCallback(this);
        setContentView(sv);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // surfaceChanged can fire many times. Only the first call on a surface starts the thread,
        // using that first width and height.
        if (mPlayer == null) {
            mPlayer = new playerThread(holder.getSurface(), MIMY_type_h264, width, height);
            mPlayer.start();

        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.interrupt();
            // A new surface starts a new player.
            mPlayer = null;
        }
    }


    private class playerThread extends Thread {

        private MediaExtractor extractor;
        private MediaCodec decoder;
        private Surface surface;
        private String mimeType;
        private int width = 0;
        private int height = 0;
        private int frameIndex=0;

        public playerThread(Surface surface, String mimeType, int width, int height) {

            this.surface = surface;
            this.mimeType = mimeType;
            this.height = height;
            this.width = width;
        }

        @Override
        public void run() {

            extractor = new MediaExtractor();
            try {
                decoder = MediaCodec.createDecoderByType(mimeType);
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, width, height);
                decoder.configure(mediaFormat, surface, null, 0);

                decoder.start();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A decoder that could not be created leaves this null, and the thread ends without
            // decoding.
            if (decoder == null) {
                Log.e("HardwareDecodeActivity", "can't find video info");
                extractor.release();
                return;
            }


            ByteBuffer[] intputBuffers = decoder.getInputBuffers();

            try {
                // Thread.interrupted clears the flag as it checks it.
                while (!Thread.interrupted() && yArray != null && yArray.length > 0) {

                    // get the index of a valid input buffer to be filled
                    int inputBufferIndex = decoder.dequeueInputBuffer(-1);
                    // if a valid buffer index
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = intputBuffers[inputBufferIndex];
                        ((Buffer) inputBuffer).clear();
                        int size = Math.min(yArray.length, inputBuffer.remaining());
                        inputBuffer.put(yArray, 0, size);

                        // Timestamps are in microseconds at 30 fps; frame 3 is 100,000. The int
                        // product wraps negative after frame 2147.
                        decoder.queueInputBuffer(inputBufferIndex, 0, size, frameIndex * 1000000 / 30, 0);
                        frameIndex++;
                    }

                    // Gets the index of a successfully decoded output buffer
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    // A zero timeout does not block; the inner loop renders every frame that is
                    // ready, then moves on.
                    int outputBufferIndex = decoder.dequeueOutputBuffer(info, 0);

                    //If a valid buffer index
                    while (outputBufferIndex >= 0) {
                        //release the output buffer, rendering it to the surface
                        decoder.releaseOutputBuffer(outputBufferIndex, true);

                        outputBufferIndex = decoder.dequeueOutputBuffer(info, 0);
                    }

                    try {
                        // One sample per 100 ms is at most about 10 per second, though the
                        // timestamps are spaced for 30.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            } finally {
                // However the loop ends, the codec and the extractor are let go.
                decoder.release();
                extractor.release();
            }

        }
    }
}
