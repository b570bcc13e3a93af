/*
 * Keeps the copy's stored state and runs its network work. The constructor reads the optional
 * Service property and one record holding the rules flag, expiry, session id and registration
 * flag. On first launch it makes a new id with a 30-day expiry. fetch and sendSms store a request,
 * show a button-less progress alert and run an HTTP download or SMS send on a worker thread.
 * answer gets the result on the UI thread and either tells the canvas or shows a Yes/No retry
 * alert, which handleAlert then settles. Failed checks post event 10, which ends the application.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameSession implements Runnable
{
    // The catalogue of the two services; their numbers (costs) are placeholders, not the real ones.
    public static final String[] kinds={"PRIZE","GOLD"};
    /**
     * These arrays run in parallel: entry i of titles, descriptions and costs belongs to kinds[i].
     */
    public static final String[] titles={"Prize","Gold"};
    public static final String[] descriptions={"Unlocks the prize box of every mission.","Adds 500 gold to your treasury."};
    public static final int[] costs={1000,2000};
    public static final int baseCost=0;
    public static final int costDivisor=1;
    /**
     * 30 days in milliseconds is 2,592,000,000, more than an int holds, so the 30L forces long
     * arithmetic.
     */
    private static final long PERIOD=30L*24*60*60*1000;
    private static final String STORE="session";
    public boolean rulesAccepted;
    public long expiryTime;
    public String sessionId;
    public boolean registered;
    public boolean initialized;
    public boolean firstLaunch;
    /**
     * -1 means this copy offers no service; hasServices tests for it.
     */
    public int selectedIndex=-1;
    public String saveSuffix;
    private final GameContext context;
    private final MIDlet midlet;
    private boolean sms;
    private String progress;
    private String address;
    private String message;
    private String failText;
    private Alert retry;

    public GameSession(GameContext context,MIDlet midlet)
    {
        this.context=context;
        this.midlet=midlet;
        String service=midlet.getAppProperty("Service");
        if(service!=null)
        {
            // The property must be a whole number; Integer.parseInt throws for anything else, and
            // nothing here catches it.
            selectedIndex=Integer.parseInt(service.trim());
        }
        try
        {
            RecordStore store=RecordStore.openRecordStore(STORE,true);
            if(store.getNumRecords()>0)
            {
                // Only record 1 is read, and the fields must come in the same order save writes
                // them.
                DataInputStream in=new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                rulesAccepted=in.readBoolean();
                expiryTime=in.readLong();
                sessionId=in.readUTF();
                registered=in.readBoolean();
            }
            store.closeRecordStore();
        }catch(Exception e)
        {
            // Any read failure counts as a first launch, so a new id and expiry replace whatever
            // was stored.
            sessionId=null;
        }
        if(sessionId==null)
        {
            firstLaunch=true;
            // The new id is a random number from 0 to 999999.
            sessionId=String.valueOf(new Random().nextInt(1000000));
            expiryTime=currentTime()+PERIOD;
            save();
        }
        saveSuffix=" "+sessionId;
    }

    private boolean save()
    {
        try
        {
            ByteArrayOutputStream bytes=new ByteArrayOutputStream();
            DataOutputStream out=new DataOutputStream(bytes);
            out.writeBoolean(rulesAccepted);
            out.writeLong(expiryTime);
            out.writeUTF(sessionId);
            out.writeBoolean(registered);
            byte[] record=bytes.toByteArray();
            RecordStore store=RecordStore.openRecordStore(STORE,true);
            // Once a record exists it is overwritten, so the store never holds more than one.
            if(store.getNumRecords()>0)
            {
                store.setRecord(1,record,0,record.length);
            }else
            {
                store.addRecord(record,0,record.length);
            }
            store.closeRecordStore();
            return true;
        }catch(Exception e)
        {
            return false;
        }
    }

    public static long currentTime()
    {
        return System.currentTimeMillis();
    }

    public boolean hasServices()
    {
        return selectedIndex!=-1;
    }

    public boolean isRegistered()
    {
        return registered;
    }

    public boolean needsRegistration()
    {
        return hasServices()&&!registered;
    }

    public boolean acceptRules()
    {
        rulesAccepted=true;
        // If the flag cannot be stored, event 10 ends the application and false is returned.
        if(!save())
        {
            doAction(10);
            return false;
        }
        return true;
    }

    public boolean canRetry()
    {
        // A copy that offers a service but is not registered ends the application here.
        if(needsRegistration())
        {
            doAction(10);
            return false;
        }
        return true;
    }

    public boolean checkAccess(int outcome)
    {
        // Outcome 1 renews the expiry to 30 days from now. Any outcome then passes only while the
        // expiry is still in the future; otherwise event 10 ends the application.
        if(outcome==1)
        {
            expiryTime=currentTime()+PERIOD;
            save();
        }
        if(expiryTime>currentTime())
        {
            return true;
        }
        doAction(10);
        return false;
    }

    public static boolean isValidPhone(String s)
    {
        // The optional "+48" prefix is dropped first, so "+48" followed by nine digits and nine
        // bare digits both pass, while eight digits fail.
        if(s.startsWith("+48"))
        {
            s=s.substring(3);
        }
        if(s.length()!=9)
        {
            return false;
        }
        for(int i=0;i<s.length();i++)
        {
            if(!Character.isDigit(s.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    public static String decodeText(byte[] data)
    {
        try
        {
            return new String(data,"UTF-8");
        }catch(Exception e)
        {
            // The platform default charset is used only when UTF-8 is not supported.
            return new String(data);
        }
    }

    public static String describe(String title,String description)
    {
        // The double newlines become blank lines when Alert.wrap lays out the text.
        return new StringBuffer(title).append("\n\n").append(description).append("\n\nThe service is paid by SMS.").toString();
    }

    public void fetch(String progress,String url,byte[] post,String failText)
    {
        sms=false;
        request(progress,url,null,failText);
    }

    public void sendSms(String progress,String number,String text,String failText)
    {
        sms=true;
        request(progress,number,text,failText);
    }

    /**
     * All four values are kept so that a Yes on the retry alert can repeat the same request.
     */
    private void request(String progress,String address,String message,String failText)
    {
        this.progress=progress;
        this.address=address;
        this.message=message;
        this.failText=failText;
        // A type-0 alert with no buttons: handleAlert swallows fire on it, so it stays until
        // answer replaces or removes it.
        context.showAlertNow(Alert.create(context,0,progress,new String[0]));
        new Thread(this).start();
    }

    public void run()
    {
        byte[] body=null;
        boolean done=false;
        try
        {
            if(sms)
            {
                MessageConnection connection=(MessageConnection)Connector.open("sms://"+address);
                try
                {
                    TextMessage text=(TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
                    text.setPayloadText(message);
                    connection.send(text);
                    done=true;
                }finally
                {
                    connection.close();
                }
            }else
            {
                body=download();
                // A non-200 response comes back as null and counts as a failure.
                done=body!=null;
            }
        }catch(Exception e)
        {
            done=false;
        }
        final byte[] data=body;
        final boolean success=done;
        // The result goes back to the UI thread, so answer and the canvas callbacks run on the
        // same thread as key handling.
        context.display.callSerially(new Runnable()
        {
            public void run()
            {
                answer(success,data);
            }
        });
    }

    private byte[] download() throws Exception
    {
        HttpConnection connection=(HttpConnection)Connector.open(address);
        try
        {
            if(connection.getResponseCode()!=HttpConnection.HTTP_OK)
            {
                return null;
            }
            InputStream in=connection.openInputStream();
            ByteArrayOutputStream bytes=new ByteArrayOutputStream();
            byte[] buffer=new byte[512];
            // The body is read in 512-byte chunks until read returns -1 at end of stream.
            for(int n=in.read(buffer);n>0;n=in.read(buffer))
            {
                bytes.write(buffer,0,n);
            }
            in.close();
            return bytes.toByteArray();
        }finally
        {
            connection.close();
        }
    }

    private void answer(boolean success,byte[] data)
    {
        if(!success)
        {
            // The retry alert is remembered so that handleAlert can tell it from other type-0
            // alerts.
            context.show(retry=Alert.create(context,0,failText,Alert.BUTTONS_YES_NO));
            return;
        }
        context.show(null);
        if(!sms)
        {
            BaseScreen.canvas.onDataFetched(data);
            return;
        }
        // Only an SMS whose text starts with "START " marks the copy as registered and stores it.
        if(message.startsWith("START "))
        {
            registered=true;
            save();
        }
        BaseScreen.canvas.onSendResult(true);
    }

    boolean handleAlert(Alert alert)
    {
        // Alerts of other types are left for BaseCanvas to pass to handleAlertAction.
        if(alert.type!=0)
        {
            return false;
        }
        if(alert==retry)
        {
            retry=null;
            // Yes (index 0) repeats the stored request. No removes the alert and reports failure
            // through the callback that matches the request kind.
            if(alert.getSelectedIndex()==0)
            {
                request(progress,address,message,failText);
            }else
            {
                context.show(null);
                if(sms)
                {
                    BaseScreen.canvas.onSendResult(false);
                }else
                {
                    BaseScreen.canvas.onDataFetched(null);
                }
            }
        }
        // Type-0 alerts other than the retry one, such as the progress alert, are consumed without
        // effect.
        return true;
    }

    public boolean openPage(String url)
    {
        try
        {
            midlet.platformRequest(url);
            return true;
        }catch(ConnectionNotFoundException e)
        {
            // false when the platform cannot open the URL.
            return false;
        }
    }

    public void doAction(int code)
    {
        doAction(code,null);
    }

    public void doAction(int code,Object token)
    {
        context.engine.postEvent(code,token);
    }

    public void reset()
    {
        // The form's Send and Back commands reach the current canvas's onCommand through
        // commandAction, and the display switches to the form until prepareInput brings the canvas
        // back.
        context.form.setCommandListener(BaseScreen.canvas);
        context.display.setCurrent(context.form);
    }
}
