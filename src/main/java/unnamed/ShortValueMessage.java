/*
 * Builds a message with the fixed type 5 from either a raw buffer or a DataReader, keeping only a
 * message id, which getVariableHeader re-encodes as the whole variable header.
 */
package unnamed;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ShortValueMessage extends ShortMessageBase {

    public ShortValueMessage(byte type, byte[] buffer) throws IOException {
        super((byte) 5);
        ByteArrayInputStream bi = new ByteArrayInputStream(buffer);
        DataInputStream dataInput = new DataInputStream(bi);
        // readUnsignedShort takes the first two bytes big-endian, giving 0 to 65535. A buffer
        // shorter than two bytes throws EOFException, which is an IOException.
        messageId = dataInput.readUnsignedShort();
        dataInput.close();
    }

    @Override
    protected byte[] getVariableHeader() throws MqttException {
        return encodeMessageId();
    }

    public ShortValueMessage(DataReader dr) {
        super((byte) 5);
        messageId = dr.getMessageId();
    }
}
