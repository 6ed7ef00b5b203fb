/*
 * Frames messages over a non-blocking TCP socket, each frame being a 4-byte length prefix followed
 * by that many bytes. connect starts the handshake, finishConnecting completes it and probes with
 * one read, send flushes an encoded parcel, and receive accumulates bytes in receiveBuffer and
 * yields one complete frame per call. Incoming frames are copied into the single reused inParcel,
 * and getParcel hands out the single reused outParcel, so a returned parcel holds its contents
 * only until the next receive or getParcel call.
 */
package ie.ralvolin.game.networking.core.channel;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.networking.message.BinaryParcel;
import ie.ralvolin.game.networking.message.Parcel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class TCPSocketChannel extends Channel {
    private static final String TAG = "TCPSocketChannel";
    /**
     * This also caps a frame, because receive rejects a length prefix that, with the prefix itself,
     * would not fit in the buffer.
     */
    private static final int PACKET_SIZE = 65536;

    private SocketChannel channel;

    private BinaryParcel inParcel;
    private BinaryParcel outParcel;

    /**
     * Holds bytes read but not yet consumed: position marks the end of buffered data and limit is
     * left at capacity between calls.
     */
    private ByteBuffer receiveBuffer;

    public TCPSocketChannel() throws IOException {
        super();

        channel = SocketChannel.open();

        inParcel = new BinaryParcel(ByteBuffer.allocate(PACKET_SIZE));
        outParcel = new BinaryParcel(ByteBuffer.allocate(PACKET_SIZE));
        receiveBuffer = ByteBuffer.allocate(PACKET_SIZE);
    }

    @Override
    public void connect(InetAddress address, int port) throws IOException {
        setState(State.CONNECTING);

        // In non-blocking mode connect may return false while the handshake is pending;
        // finishConnecting, driven by ChannelFactory.pump, completes it later.
        channel.configureBlocking(false);
        if (channel.connect(new InetSocketAddress(address, port))) {
            connected();
        }
    }

    @Override
    public void finishConnecting() {
        try {
            if (channel.finishConnect()) {
                // Check Connection (Only Checked While Finishing Connect)
                if (channel.read(receiveBuffer) == -1) {
                    // Rewinding sets position to zero, discarding anything buffered before
                    // reporting the failure.
                    receiveBuffer.rewind();
                    connectionFailed();
                } else {
                    connected();
                }
            }
        } catch (IOException e) {
            receiveBuffer.rewind();
            connectionFailed();
        }
    }

    @Override
    public void send(Parcel message) {
        ByteBuffer buffer = ((BinaryParcel) message).getBuffer();
        ((BinaryParcel) message).encodeSize();
        // Flipping turns the written region into the range that write consumes.
        buffer.flip();

        try {
            // A non-blocking write may send only part of the buffer, so the loop repeats until
            // nothing remains, spinning while the socket's send buffer is full.
            while (buffer.hasRemaining()) {
                if (channel.write(buffer) == -1) {
                    connectionLost();
                    return;
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, "Exception During Send: " + e.getMessage());
            connectionLost();
        } catch (Exception e) {
            Logger.error(TAG, "Exception During Send: " + e.getMessage());
            connectionLost();
        }
    }

    @Override
    public Parcel receive() {
        BinaryParcel parcel = null;

        try {
            int bytesRead = channel.read(receiveBuffer);

            // Even without new bytes, earlier reads may already hold a complete frame, so parsing
            // also runs whenever the buffer is non-empty.
            if (bytesRead > 0 || receiveBuffer.position() > 0) {
                if (receiveBuffer.position() >= 4) {
                    // The absolute getInt reads the prefix without moving position, so later bytes
                    // keep accumulating after it.
                    int messageSize = receiveBuffer.getInt(0);

                    // A length of zero or less, or above capacity minus 4 (65532), can never fit;
                    // the whole buffer is dropped by rewind and no parcel is returned.
                    if (messageSize > receiveBuffer.capacity() - 4 || messageSize <= 0) {
                        receiveBuffer.rewind();

                        Logger.error(TAG, "Received Message with Unexpected Encoded Length " + String.valueOf(messageSize));
                    } else if (messageSize + 4 <= receiveBuffer.position()) {
                        int nextStart = messageSize + 4;
                        int postPosition = receiveBuffer.position();

                        // Rewind plus limit select bytes 0 to nextStart, prefix included, as the
                        // source of the copy into inParcel.
                        receiveBuffer.rewind();
                        receiveBuffer.limit(nextStart);

                        ByteBuffer inParcelBuffer = inParcel.getBuffer();
                        inParcelBuffer.rewind();
                        inParcelBuffer.limit(inParcelBuffer.capacity());
                        inParcelBuffer.put(receiveBuffer);
                        inParcelBuffer.flip();

                        inParcel.compose();

                        // Limiting to the leftover bytes before compact moves only those to the
                        // front; in the example the 6 leftover bytes end up at 0 to 5 with
                        // position 6.
                        receiveBuffer.position(nextStart);
                        receiveBuffer.limit(postPosition);

                        receiveBuffer.compact();
                        receiveBuffer.limit(receiveBuffer.capacity());
                        receiveBuffer.position(postPosition - nextStart);

                        parcel = inParcel;
                    }
                }
            }

            // End of stream is reported only if no frame came out of this call, so a last buffered
            // frame is still delivered first.
            if (bytesRead == -1 && parcel == null) {
                connectionLost();
            }
        } catch (IOException e) {
            Logger.error(TAG, "Exception During Receive: " + e.getMessage());
            connectionLost();
        }

        return parcel;
    }

    @Override
    public Parcel getParcel() {
        // Reset first so every outgoing message starts on an empty parcel, though it is the same
        // object each time.
        outParcel.reset();
        return outParcel;
    }

    @Override
    public void disconnect() {
        super.disconnect();

        try {
            channel.close();
        } catch (IOException e) {
            Logger.warning(TAG, "Channel already disconnected.");
        }

        disconnected();
    }

    @Override
    public void kill() {
        // A close failure is ignored because the channel is being killed regardless.
        try {
            channel.close();
        } catch (IOException e) {
            // Do Nothing
        }

        super.kill();
    }

    @Override
    public boolean supportsHeartbeat() {
        return true;
    }
}
