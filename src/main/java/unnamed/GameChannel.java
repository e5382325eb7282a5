package unnamed;

import java.net.UnknownHostException;

/**
 * The socket game channel.
 */
public final class GameChannel extends Channel {

    //~ Instance fields ------------------------------------------------------------------------------------------------
    public boolean kicked = false;

    /** The buffer pool to avoid costly re-allocations of buffers. */
    public BufferPool buffers = new BufferPool(this);

    IoThread receiveThread;

    IoThread sendThread;

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Get the next frame.
     * 
     * @return all queued frames joined into the scratch buffer, or null if none are queued
     */
    public final PacketBuffer nextPacket() {
        BufferPool pool = buffers;
        int head = pool.headIndex;
        int sent = pool.sentIndex;
        // Indices wrap, so len can be negative. Only zero means the queue is empty. For example,
        // head 2 and sent 8 joins the four frames 8, 9, 0 and 1.
        int len = head - sent;

        // no next frame, abort after this statement
        if (len == 0) {
            return null;
        }

        // assumes that the scratch buffer is enough large for outgoing queue.
        pool.scratch.reset();

        do {
            // append length, sequence counter and payload of the queued frame
            int index = sent;
            GameChannel ch = pool.owner;
            PacketBuffer buf = pool.scratch;
            PacketBuffer frame = pool.sendQueue[index];
            frame.flip();
            // The prefix counts the counter byte plus the payload. A 10-byte payload gets 11 and
            // takes 13 bytes in all. encodeFrame() adds the 2 prefix bytes back.
            buf.writeShort(frame.remaining() + 1);
            // Only the low 8 bits reach the wire, so the sequence repeats every 256 frames.
            buf.writeByte(ch.counter++);
            buf.writeBuffer(frame);
            // advance queue index
            index++;

            if (index == pool.sendQueue.length) {
                index = 0;
            }

            if ((sent = index) == head) {
                break;
            }
        } while (true);

        // Set only after every frame has been copied, so a frame is never marked sent before it is
        // in the scratch buffer.
        pool.sentIndex = sent;

        return pool.scratch.flip();
    }

    public final void advance() {
        BufferPool pool = buffers;
        // Call after filling peekBuffer(). Only then does nextPacket() see the frame.
        pool.headIndex = (pool.headIndex + 1) % pool.sendQueue.length;
    }

    public final void onError(Exception ex) {
        if (ex instanceof SecurityException) {
            resetQueues();
            kickToMenu(4);
        } else if (ex instanceof UnknownHostException) {
            resetQueues();
            kickToMenu(5);
        } else {
            resetQueues();
            // A failure of no known kind is reported by the thread that hit it: 0 for the sender,
            // 1 for the receiver, 3 for any other thread such as the connector.
            if (Thread.currentThread() == sendThread) {
                kickToMenu(0);
            } else if (Thread.currentThread() == receiveThread) {
                kickToMenu(1);
            } else {
                kickToMenu(3);
            }
        }
    }

    /*
     * Scrambles each length-prefixed frame in place with a chained xor keyed by the channel id.
     */
    public final boolean encodeFrame(PacketBuffer buf, int size) {
        int off = 0;

        while (size > 0) {
            int code = id;
            // The stored length leaves out its own 2 bytes. Each frame restarts the chain with
            // code = id.
            int frameSize = buf.readShortAt(off) + 2;
            int end = frameSize + off;

            for (; off < end; off++) {
                // The first byte is xored with id twice and so stays as it was. Every later byte
                // is xored with id and with the previous encoded byte.
                buf.data[off] ^= id;
                buf.data[off] ^= code;
                code = buf.data[off];
            }

            size -= frameSize;
            off = end;
        }

        return true;
    }

    /*
     * Decodes a received frame in place with the channel id as xor key.
     */
    public final boolean xorFrame(PacketBuffer buf, int size) {
        int key = id;

        while (--size >= 0) {
            // Only the low 8 bits of the key matter because the compound assignment narrows to
            // byte. A size of 0 changes nothing.
            buf.data[size] ^= key;
        }

        return true;
    }

    public final PacketBuffer peekBuffer() {
        BufferPool pool = buffers;

        // The slot at the head is handed out for writing. It is not queued until advance() moves
        // the head.
        return pool.sendQueue[pool.headIndex].reset();
    }

    /**
     * Stops sender/receiver threads and resets send/receive queues.
     */
    public final void resetQueues() {
        /* stop threads */
        if (receiveThread != null) {
            receiveThread.running = false;
        }

        if (sendThread != null) {
            sendThread.running = false;
        }

        /* reset queues */
        if (buffers != null) {
            // Empties both rings by moving each reader onto its writer. The buffers keep their
            // arrays.
            this.buffers.consumedIndex = this.buffers.tailIndex;
            this.buffers.sentIndex = this.buffers.headIndex;
        }
       }

    public final void kickToMenu(final int errorId) {
        // Only the first kick shows a message. Later errors on this channel print nothing.
        if (!kicked) {
        System.out.println("kickToMainmenu" + errorId);
        String msg;
        switch (errorId) {
        case 0x0:
            msg = "发送连接已断开.";
            break;
        case 0x1:
            msg = "接收连接已断开.";
            break;
        case 0x3:
            msg = "服务器连不通！";
            break;
        case 0x4:
            msg = "您没有同意程序访问网络，请重起程序重新连接...";
            break;
        case 0x5:
            msg = "游戏维护了，可能会有新东东？";
            break;
        case 0x6:
            msg = "服务器没开门，要等会哦!";
            break;
        case 0x7:
            msg = "网络好象不稳定了哦！";
            break;
        default:
            msg = "异常的网络！";
            break;
        }
        Culler.showMessage(msg);
        kicked = true;
        }
    }
}
