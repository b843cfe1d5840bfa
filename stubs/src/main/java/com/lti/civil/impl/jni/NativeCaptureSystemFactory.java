/*
 * STAND-IN for a camera (a device). LTI-CIVIL's factory lookup (DefaultCaptureSystemFactorySingleton)
 * takes this class on Linux and Windows; the library's own copy loads the native capture library,
 * which is not here. This copy, earlier on the classpath, offers one capture device that delivers
 * the picture file named by the system property civil.stub.picture (any format ImageIO reads), one
 * frame when the stream starts and one a second after that. It decodes nothing itself.
 */
package com.lti.civil.impl.jni;

import com.lti.civil.CaptureDeviceInfo;
import com.lti.civil.CaptureException;
import com.lti.civil.CaptureObserver;
import com.lti.civil.CaptureStream;
import com.lti.civil.CaptureSystem;
import com.lti.civil.CaptureSystemFactory;
import com.lti.civil.VideoFormat;
import com.lti.civil.impl.common.BufferedImageImage;
import com.lti.civil.impl.common.CaptureDeviceInfoImpl;
import com.lti.civil.impl.common.VideoFormatImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class NativeCaptureSystemFactory implements CaptureSystemFactory {

    /** The setting that names the picture file the stand-in camera delivers. */
    public static final String PICTURE_PROPERTY = "civil.stub.picture";

    private static final String DEVICE_ID = "picture";

    @Override
    public CaptureSystem createCaptureSystem() throws CaptureException {
        return new PictureCaptureSystem();
    }

    private static BufferedImage readPicture() throws CaptureException {
        String fileName = System.getProperty(PICTURE_PROPERTY);
        if (fileName == null) {
            throw new CaptureException("No camera here: set -D" + PICTURE_PROPERTY + "=FILE to the picture the camera delivers", 0);
        }
        try {
            BufferedImage image = ImageIO.read(new File(fileName));
            if (image == null) {
                throw new CaptureException("Not a picture: " + fileName, 0);
            }
            return image;
        } catch (IOException exc) {
            throw new CaptureException(exc);
        }
    }

    private static class PictureCaptureSystem implements CaptureSystem {

        @Override
        public void init() throws CaptureException {
            readPicture();
        }

        /**
         * Frees nothing, since no native library is loaded here; the library's own native capture
         * system releases its native resources in dispose.
         */
        @Override
        public void dispose() {
        }

        @Override
        public List getCaptureDeviceInfoList() {
            return Collections.singletonList((CaptureDeviceInfo) new CaptureDeviceInfoImpl(DEVICE_ID, "Picture file " + System.getProperty(PICTURE_PROPERTY)));
        }

        @Override
        public CaptureStream openCaptureDeviceStream(String deviceId) throws CaptureException {
            if (!DEVICE_ID.equals(deviceId)) {
                throw new CaptureException("No such device: " + deviceId, 0);
            }
            return new PictureCaptureStream(readPicture());
        }
    }

    private static class PictureCaptureStream implements CaptureStream {

        private final VideoFormat format;
        private volatile CaptureObserver observer;
        private Thread thread;

        PictureCaptureStream(BufferedImage picture) {
            this.format = new VideoFormatImpl(VideoFormat.RGB24, picture.getWidth(), picture.getHeight(), 1);
        }

        @Override
        public List<VideoFormat> enumVideoFormats() {
            return Collections.singletonList(format);
        }

        @Override
        public void setVideoFormat(VideoFormat videoFormat) throws CaptureException {
            if (videoFormat.getWidth() != format.getWidth() || videoFormat.getHeight() != format.getHeight()) {
                throw new CaptureException("Unsupported video format", 0);
            }
        }

        @Override
        public VideoFormat getVideoFormat() {
            return format;
        }

        @Override
        public void setObserver(CaptureObserver observer) {
            this.observer = observer;
        }

        @Override
        public synchronized void start() {
            deliverFrame();
            thread = new Thread("PictureCaptureStream") {
                @Override
                public void run() {
                    while (!isInterrupted()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException exc) {
                            return;
                        }
                        deliverFrame();
                    }
                }
            };
            thread.setDaemon(true);
            thread.start();
        }

        private void deliverFrame() {
            CaptureObserver current = observer;
            if (current == null) {
                return;
            }
            try {
                current.onNewImage(this, new BufferedImageImage(readPicture(), System.currentTimeMillis()));
            } catch (CaptureException exc) {
                current.onError(this, exc);
            }
        }

        @Override
        public synchronized void stop() {
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        }

        @Override
        public void dispose() {
            stop();
        }
    }
}
