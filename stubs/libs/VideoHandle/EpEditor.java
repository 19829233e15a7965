// Stand-in for the EpMedia (ffmpeg) video editor. There is no ffmpeg here and it cannot re-encode:
// exec copies the input video unchanged to the output path, off the main thread, and reports
// progress, then onSuccess (or onFailure on an IO error) on that thread.
package VideoHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EpEditor {

    /** Where the edited video goes. */
    public static class OutputOption {

        private final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    public static void exec(final EpVideo epVideo, final OutputOption outputOption, final OnEditorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File in = new File(epVideo.getVideoPath());
                long length = in.length();
                try {
                    InputStream input = new FileInputStream(in);
                    try {
                        OutputStream output = new FileOutputStream(outputOption.outPath);
                        try {
                            byte[] buffer = new byte[64 * 1024];
                            long copied = 0;
                            int lastTenth = -1;
                            int read;
                            while ((read = input.read(buffer)) != -1) {
                                output.write(buffer, 0, read);
                                copied += read;
                                // At most one report per tenth of the file.
                                int tenth = length > 0 ? (int) (copied * 10 / length) : 10;
                                if (tenth != lastTenth) {
                                    lastTenth = tenth;
                                    listener.onProgress(Math.min(tenth / 10f, 1f));
                                }
                            }
                        } finally {
                            output.close();
                        }
                    } finally {
                        input.close();
                    }
                } catch (IOException e) {
                    listener.onFailure();
                    return;
                }
                listener.onSuccess();
            }
        }, "EpEditor").start();
    }
}
