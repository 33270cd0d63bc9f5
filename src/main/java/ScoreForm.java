/*
 * Takes the player's name and e-mail, merges the current score into the menu's five-entry score
 * tables and writes them as one UTF string to record 1 of the "SwampRaider" record store. On OK it
 * then starts a worker thread that submits the score with an HTTP GET and puts the menu back on
 * screen. loadRecord() is static and seeds a default record when the store is empty; that record
 * is the record 1 that saveGame overwrites. recordStore and scoreData are static and shared by all
 * these methods.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Form where the player enters name and e-mail; the score is then saved
 * locally and submitted online.
 */
public final class ScoreForm extends Form implements Runnable,CommandListener{

    private static GMIDlet midlet;
    /**
     * Static; it goes into the top-five merge, the confirmation text and the submitted query.
     */
    static int score=0;
    private int responseCode;
    private HttpConnection connection;
    /**
     * Shared by saveGame and loadRecord; closeRecordStore() closes it and sets it back to null.
     */
    private static RecordStore recordStore;
    /**
     * Holds the last serialized score tables; saveGame and loadRecord replace it.
     */
    static String scoreData = "0%A!B";

    private static TextField nameField;
    private static TextField emailField;
    private Command cancelCommand;
    private Command okCommand;
    /**
     * Created once in the constructor and started from the OK command to run run().
     */
    private Thread worker;

    public ScoreForm() {
        super("Submit Your Score");
        midlet = GMIDlet.instance;
        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        // Name input allows at most 15 characters and e-mail at most 30.
        nameField = new TextField("Name:", "", 15, TextField.ANY);
        emailField = new TextField("Email:","",30,TextField.ANY);
        if(midlet.playerName!=null){
        	nameField.setString(midlet.playerName);
        }
        if(midlet.playerEmail!=null){
        	emailField.setString(midlet.playerEmail);
        }
        addCommand(okCommand);
        addCommand(cancelCommand);
        append(nameField);
        append(emailField);
        worker=new Thread (this);
        setCommandListener(this);
    }
    
    /**
     * This is a call back function and it is called when any menu command
     * is performed.
     * @param c Gives command id
     * @param d Gives displayable.
     */
    public final void commandAction(Command c,Displayable d) {
        if (c == okCommand) {
            midlet.playerName = nameField.getString();
            midlet.playerEmail = emailField.getString();
            // Both fields must be non-empty. Otherwise a prompt is appended and the form stays on
            // screen.
            if ((midlet.playerName.equals("") || midlet.playerName == null)
                    || (midlet.playerEmail.equals("") || midlet.playerEmail == null)) {
                append("Please fill in name and e-mail\n");
            } else {
                // Saving comes before the worker starts, so the score is stored locally whether or
                // not the submission succeeds.
                saveGame();
                append("Name:"+midlet.playerName+"\nEmail: "+midlet.playerEmail+"\nScore: "+
                		score+"\n"); 
                worker.start();
                MenuCanvas.state=MenuCanvas.STATE_MAIN_MENU;
                midlet.display.setCurrent(midlet.menu);
            }
        }else if (c == cancelCommand) {
                // Cancel still merges and stores the score, but submits nothing.
                saveGame();
                MenuCanvas.state=MenuCanvas.STATE_MAIN_MENU;
                midlet.display.setCurrent(midlet.menu);              
        }
    }
    /**
    * This method is used to save the highest five scores.
    */
    private void saveGame() {
    	System.out.println("saveGame is called...");
		int newscore = score;
		String newname = midlet.playerName;
		// Insert the new score into the top five, shifting lower entries down
		for (int i = 0; i < 5; i++) {
			// Strict less-than carries the displaced entry down. With [50,40,30,20,10] and 35, the
			// result is [50,40,35,30,20] and 10 drops off. A tie stays above the new score.
			if (midlet.menu.highScores[i] < newscore) {
				int tempscore = midlet.menu.highScores[i];
				midlet.menu.highScores[i] = newscore;
				newscore = tempscore;
				String tempname = midlet.menu.playerNames[i];
				midlet.menu.playerNames[i] = newname;
				newname = tempname;
			}
		}
		// Every name/score pair uses its own separators, followed by the player's name, e-mail and
		// country. The default string in loadRecord uses the same layout.
		scoreData = midlet.menu.playerNames[0] + "@" + midlet.menu.highScores[0]
				+ "/" + midlet.menu.playerNames[1] + "*" + midlet.menu.highScores[1]
				+ "~" + midlet.menu.playerNames[2] + "^" + midlet.menu.highScores[2]
				+ "(" + midlet.menu.playerNames[3] + ")" + midlet.menu.highScores[3]
				+ "!" + midlet.menu.playerNames[4] + "#" + midlet.menu.highScores[4]
				+ "%" + midlet.playerName + "&" + midlet.playerEmail + "$" + midlet.playerCountry + "+";

		try {
			byte[] buffer = null;
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				// writeUTF writes a two-byte length prefix, so the encoded string must fit in
				// 65535 bytes.
				dos.writeUTF(scoreData);
				buffer = baos.toByteArray();
				dos.close();
			} catch (IOException ex) {
				// Turns the stream error into a RecordStoreException so that the single outer
				// catch handles both kinds of failure.
				throw new RecordStoreException();
			}
			recordStore = RecordStore.openRecordStore("SwampRaider", true);
			// Overwrites record 1, which loadRecord adds to an empty store. If it does not exist,
			// setRecord throws a RecordStoreException and the catch below discards it.
			recordStore.setRecord(1, buffer, 0, buffer.length);
			closeRecordStore();
                }catch(RecordStoreException e){}
    }
    /**
    * Loads the saved score record, creating a default one if the store is empty.
    */
    static void loadRecord(){
    	System.out.println("getRecord called...");
            try {
    		recordStore = RecordStore.openRecordStore("SwampRaider", true);
    		byte[] bufferData = null;
    		// A fresh store gets the default tables as its first record, which receives ID 1.
    		if (recordStore.getNumRecords() == 0) {
    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
    			DataOutputStream dos = new DataOutputStream(baos);
    			try {
    				try {
    					scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
                    			dos.writeUTF(scoreData);
    					bufferData = baos.toByteArray();
    					dos.close();
    				} catch (IOException ex) {
    					System.out.println(ex);
    					throw new RecordStoreException();
    				}
    				recordStore.addRecord(bufferData, 0, bufferData.length);
    			} catch (RecordStoreException rse) {
    				closeRecordStore();
    				System.out.println(rse);
    			}
    		} else {
				// Reads the record saveGame writes. An empty string falls back to the default
				// tables.
				bufferData = recordStore.getRecord(1);
				if (bufferData != null) {
					try {
						ByteArrayInputStream bais = new ByteArrayInputStream(bufferData);
						DataInputStream dis = new DataInputStream(bais);
						scoreData = dis.readUTF();
						System.out.println("gameData=" + scoreData);
						dis.close();
						if (scoreData.equals("")) {
							scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
						}
                                        }catch (IOException ex) {
                                              
					}
				}
			}
  		}catch(RecordStoreException rse) {
    			System.out.println(rse);
    		}
   		// Runs after both branches, so the store never stays open after a load.
   		closeRecordStore();
    }
    
    /**
	 * Closes the record store if it is open.
	 */
    private static void closeRecordStore() {
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException ex) {
			}
			recordStore = null;
		}
	}
    /**
    * Percent-encodes a value for use in a URL query string.
    */
    private static String encodeParam(String s) {
        if (s == null) {
            return "";
        }
        byte[] bytes;
        try {
            // Uses UTF-8 bytes when supported and the platform default encoding otherwise.
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        String hex = "0123456789ABCDEF";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking maps negative bytes to 128..255 so they can index the hex digits.
            int c = bytes[i] & 0xff;
            // Letters, digits and "-_.~" pass through; every other byte becomes %XX. For example,
            // a space becomes %20 and "é" (UTF-8 C3 A9) becomes %C3%A9.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~') {
                sb.append((char) c);
            } else {
                sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0x0f));
            }
        }
        return sb.toString();
    }
    /**
    * Submits the score online, then returns to the menu.
    */
    public final void run(){
    	// Shown while the request is in progress.
    	append("Please wait while retrieving online scores...");
        try {
        	System.out.println("midlet.newlyname="+midlet.playerName);
        	System.out.println("midlet.newlycountry="+midlet.playerCountry);
        	System.out.println("midlet.newlyemai="+midlet.playerEmail);
                // Spaces in the name become underscores before encoding, so they are sent as "_",
                // not %20.
                connection = (HttpConnection) Connector.open("http://scores.example/backend/scoresubmission.asp?"
                                    +"game=MarineAvengers"
                                    +"&name="+encodeParam(midlet.playerName.replace(' ','_'))
                                    +"&score="+score
                                    +"&email="+encodeParam(midlet.playerEmail)
                                    +"&country="+encodeParam(midlet.playerCountry));
                // getResponseCode sends the request and waits for the status. Any status is
                // treated as success; the code is only printed and no body is read.
                responseCode = connection.getResponseCode(); 
                System.out.println("xxxxxxxxxxxxx:"+responseCode);
                // Removes every item, including the fields and messages.
                while(size()>0){
                    delete(size()-1);
                }
                removeCommand(okCommand);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the form is emptied and shows only the failure message, but the
                // finally block below still switches to the menu.
                while(size()>=1)
                    delete(size()-1);
                append("Connection Failed\n");               
            }finally{
		// Switches back to state 1 so that FrameTimer drives menu refreshes again, whatever the
		// outcome.
		midlet.state = 1;
		MenuCanvas.state=MenuCanvas.STATE_MAIN_MENU;
		midlet.menu.setFullScreenMode(true);
		midlet.display.setCurrent(midlet.menu);               
		// The connection is closed here, but the field keeps its reference.
		if (connection != null)
			try {
				connection.close();
			} catch (IOException e) {
			}
            }
    }
    
}
