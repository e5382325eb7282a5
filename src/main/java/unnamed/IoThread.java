/*
 * Opens a socket connection for a GameChannel and runs its traffic on threads: the connecting
 * thread opens the socket, starts a sender and a receiver that share its streams, and then exits.
 * The sender polls every 30 ms, scrambles the frames that nextPacket joins and writes them. The
 * receiver reads a two-byte length, fills and xors a pooled buffer, and publishes it by advancing
 * the tail index. Any exception ends the loop and goes to the channel's onError.
 */
package unnamed;

import android.util.Log;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Socket I/O thread that connects, sends or receives depending on its mode.
 */
public final class IoThread extends Thread {

    //~ Instance fields ------------------------------------------------------------------------------------------------
    public static volatile int byteCount;

    public Channel channel;

    public boolean running;

    /** 0 sends, 1 receives, 3 connects. */
    private byte mode;

    private Socket socket;
    public InputStream input;
    public OutputStream output;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Creates a new {@link IoThread} instance.
     */
    public IoThread(Channel channel) {
        this.channel = channel;

        if (channel.getType().startsWith("http")) {
            this.mode = 2;
        } else if (channel.getType().startsWith("socket")) {
            this.mode = 3;
        } else if (channel.getType().startsWith("sms")) {
        } else {
            throw new RuntimeException("invaild type!");
        }
        // mark as running
        running = true;
    }

    /**
     * Creates a new {@link IoThread} instance sharing the streams of the given thread.
     */
    private IoThread(IoThread connector, byte mode) {
        this.channel = connector.channel;
        this.mode = mode;

        // The sender also takes the output stream and socket, because it is the thread that closes
        // them when run ends; the receiver needs only the input.
        if (mode == 0) {
            this.output = connector.output;
            this.input = connector.input;
            this.socket = connector.socket;
        } else {
            this.input = connector.input;
        }

        this.running = true;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------
    /*
     * Runs the connect, send or receive loop of this thread's mode until it is stopped or fails.
     */
    public final void run() {
        try {
            while (this.running) {
                switch (mode) {
                case 3: { /* connecting */
                    GameChannel rec = (GameChannel) channel;

                    // setId(0) also zeroes the sequence counter, so a new connection starts with
                    // key 0 and counter 0.
                    rec.setId(0);
                    System.out.println("connect....." + rec.host + ":" + rec.port);
                    socket = new Socket(rec.host, rec.port, true);
                    socket.setKeepAlive(true);
                    socket.setTcpNoDelay(true);
                    output = socket.getOutputStream();
                    input = socket.getInputStream();
                    // The streams must be assigned before these threads are built, since the
                    // private constructor copies them from this thread.
                    rec.sendThread = new IoThread(this, (byte) 0x00);
                    rec.sendThread.start();
                    rec.receiveThread = new IoThread(this, (byte) 0x01);
                    rec.receiveThread.start();
                    running = false; // this connecting thread ends here

                    break;
                }
                case 0: { /* the sender */
                    // While the channel is disabled the sender keeps looping and sleeping, so
                    // queued frames wait in the send ring.
                    if (!channel.enabled) {
                        break;
                    }

                    PacketBuffer b = channel.nextPacket();

                    if (b != null) {
                        // nextPacket returns the buffer flipped, so encodeFrame covers all joined
                        // frames up to the limit and writeTo sends bytes 0 to the limit.
                        channel.encodeFrame(b, b.getLimit());
                        b.writeTo(output);
                        output.flush();
                        IoThread.byteCount += (6 * 9) + b.getLimit();
                    }

                    break;
                }
                case 1: { /* the receiver */
                    int high;
                    int id;
                    GameChannel ch = (GameChannel) channel;
                    high = input.read();

                    // A negative first byte is end of stream: resetQueues clears this thread's
                    // running flag, so the loop ends after its sleep without an exception.
                    if (high < 0) {
                        ch.resetQueues();
                        DeviceInfo.collectGarbage();
                        ch.kickToMenu(1);
                        System.out.println("network close....");
                    } else {
                        int low = input.read();
                        id = ch.getId();
                        // merge bytes (16bit) and decrypt frame length
                        int frameLength = (((high ^ id) & 255) << 8) | ((low ^ id) & 255);
                        // Example: with id 0, bytes 0x12 and 0x34 give frameLength 4660; 4660 /
                        // 1460 is 3, so 4660 + 3 * 54 is added to byteCount, and any frame under
                        // 1460 bytes counts 54 once.
                        int i = (frameLength / 1460) == 0 ? 1 : (frameLength / 1460);
                        IoThread.byteCount += frameLength + i * (6 * 9);

                        if (frameLength > 0) {
                            // fill a receive buffer and hand it on by advancing the tail index
                            int read = 0;
                            PacketBuffer buf = ch.buffers.acquireBuffer(frameLength);

                            // receive the whole frame
                            for (; read < frameLength;) {
                                // readFrom asks only for frameLength minus the bytes already held,
                                // so the position ends at exactly frameLength and the next frame
                                // stays in the stream.
                                int n = buf.readFrom(input, frameLength);

                                if (n < 0) {
                                    throw new EOFException();
                                }

                                read += n;
                            }

                            // xor-cypher
                            ch.xorFrame(buf, buf.getPosition());

                            // The tail moves only after the frame is complete and xored, so the
                            // slot is handed on whole; the modulo wraps index 49 back to 0.
                            BufferPool pool = ch.buffers;
                            pool.tailIndex = (pool.tailIndex + 1) % pool.receiveQueue.length;
                        }
                    }

                    break;
                }

                default: {
                }
                }

                try { // delay (wait for new outgoing frames)
                    Thread.sleep(30L);
                } catch (Exception e) {
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            DeviceInfo.collectGarbage();
            channel.onError(ex);
        }

        try {
            // Only the sender closes the input, output and socket, since the receiver holds just
            // the input and the connecting thread leaves them open.
            if (mode == 0) {
                Log.d("sdaf", "thread close");

                if (input != null) {
                    input.close();
                }

                if (input != null) {
                    output.close();
                }

                if (input != null) {
                    socket.close();
                }

                input = null;
                output = null;
                socket = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
