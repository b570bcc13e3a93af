/* Stand-in for the phone's SMS with its billing: MicroEmulator opens this class for "sms://" addresses.
   It bills nobody and sends nothing: every send is refused (unpaid) unless a test's own call sets paid;
   each send let through is recorded in sent as "address text". */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation,MessageConnection
{
    public static boolean paid;
    public static final Vector sent=new Vector();
    private String address;

    public javax.microedition.io.Connection openConnection(String name,int mode,boolean timeouts)
    {
        Connection connection=new Connection();
        connection.address=name.substring("sms://".length());
        return connection;
    }

    public Message newMessage(String type)
    {
        return new TextMessage()
        {
            private String text;

            public void setPayloadText(String text)
            {
                this.text=text;
            }

            public String getPayloadText()
            {
                return text;
            }
        };
    }

    public void send(Message message) throws IOException
    {
        if(!paid)
        {
            throw new IOException("SMS refused: the service is not paid");
        }
        sent.addElement(address+" "+((TextMessage)message).getPayloadText());
    }

    public void close()
    {
    }
}
