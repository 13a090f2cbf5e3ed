/*
 * Parses the body of an MQTT subscribe acknowledgement, packet type 9. The first two bytes are
 * read as an unsigned short into b, and each remaining byte becomes one entry in grantedQos.
 */
package unnamed;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

//Packet 9
public class SubAckMessage extends mq3 {
	public int[] grantedQos;
	
	public SubAckMessage(byte header, byte[] data) throws IOException {
		super((byte) 9);
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		this.b = dis.readUnsignedShort();
		// The first two bytes are already used, so a 5-byte body gives 3 entries.
		this.grantedQos  = new int[data.length-2];
		int qos;
		int index = 0;
		while((qos  = dis.read()) != -1) {
			grantedQos[index] = qos;
			index++;
		}
		dis.close();
		
	}

	/**
	 * @return the grantedQos
	 */
	public int[] getGrantedQos() {
		return this.grantedQos;
	}
	
	public  String toString() {
		StringBuffer b = new StringBuffer();
		b.append(super.toString());
		b.append(" granted Qos");
		for (int i = 0; i < this.grantedQos.length; i++) {
			b.append(" ");
			b.append(this.grantedQos[i]);
		}
		return b.toString();
	
	}
	
	@Override
	public byte[] n() throws MqttException {
		return new byte[0];
	}
}
