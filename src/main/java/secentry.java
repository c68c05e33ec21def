/*
 * Checks a typed username and password against the same kind of encoded file as the link-choosing
 * applet, but a matching record yields a single page, which opens at once. init places both fields
 * and the button in one grid, and start resolves the data file URL; DeCrypt advances the shared
 * offset nCode there, and nACode saves its value. Each button press re-reads the whole file from
 * that saved offset and then either opens the page or reports why not.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class secentry extends Applet implements Runnable
{
 /**
  * nACode is the DeCrypt offset after the file name is decoded, which every read of the file
  * restarts from. nTrial counts wrong passwords across presses.
  */
 int nTrial,nCode=1,nACode; 
 TextField EdUser, EdPwd; 
 Label LabStat; 
 Button Btn;
 Thread TheThread;
 URL MyURL;


 public void init()
  {
   setBackground(Color.lightGray);
   setLayout(new BorderLayout());

   Panel p1=new Panel();
   GridBagLayout gbl=new GridBagLayout();
   GridBagConstraints gbc=new GridBagConstraints();
   p1.setLayout (gbl);
   add("Center",p1);

   Label labu= new Label("Username:",Label.LEFT);
   // All cells share vertical weight 50, so the two rows split extra height evenly.
   BuildConstr(gbc,0,0,1,1,30,50);
   gbl.setConstraints(labu,gbc);
   p1.add(labu);

   EdUser = new TextField(15);
   BuildConstr(gbc,1,0,1,1,40,50);
   gbl.setConstraints(EdUser,gbc);
   p1.add(EdUser);

   Label labp= new Label("Passwort:");
   labp.setAlignment(Label.LEFT);
   BuildConstr(gbc,0,1,1,1,30,50);
   gbl.setConstraints(labp,gbc);
   p1.add(labp);
   
   EdPwd = new TextField(15);
   EdPwd.setEchoCharacter('*');
   BuildConstr(gbc,1,1,1,1,40,50);
   gbl.setConstraints(EdPwd,gbc);
   p1.add(EdPwd);
  
   Btn = new Button("  Anmelden  ");
   // The button sits in column 2 of the password row, to the right of the password field.
   BuildConstr(gbc,2,1,1,1,30,50);
   gbl.setConstraints(Btn,gbc);
   p1.add(Btn);

   LabStat = new Label("Usernamen und Passwort eintragen!" ,Label.CENTER);
   LabStat.setBackground( new Color(204,204,204));
   add("South",LabStat);   
  }   
 
 public void start()
  { 
   // Bei bedarf eigenen Wert
   String Code=getParameter("KeyBase");
   if (Code!=null) nCode=(Integer.parseInt(Code) % 32);
   
   String tmpStr;
   Code=getParameter("DataBase");
   // Decoding the name advances nCode before its value is saved in nACode. Any '^' in the decoded
   // name becomes '.'.
   if (Code!=null) tmpStr=DeCrypt(Code).replace('^','.');
   else tmpStr="Data.sec";
   nACode=nCode;
   
   try
    { 	  
     MyURL = new URL(getCodeBase().toString()+tmpStr);
    }
   catch (MalformedURLException e)
    {
     showStatus(e.toString());
     System.exit(1);
    }
   if (TheThread==null)
    {
     // run has no body; the file is read only in action, on the event thread.
     TheThread=new Thread(this);
     TheThread.setPriority(Thread.MIN_PRIORITY);
     TheThread.start();
    }
  }

 public void stop() 
  {
   if ((TheThread!=null) && (TheThread.isAlive())) TheThread.stop();
   TheThread=null;
  }
 
 public void run()
  {
  } 

 public boolean action(Event e, Object arg)
  {
   if (e.target==Btn)
    {
     LabStat.setText("");
     DataInputStream TheFile=null;
     URL TheUrl=null;
     URLConnection urlConn=null;

     String thePage="",tmpStr,UsNam,UsPwd;
     int istart,nF=0,nU=0,nP=0;

     try
      {
       urlConn=MyURL.openConnection();
       urlConn.connect();
       TheFile = new DataInputStream( new BufferedInputStream(urlConn.getInputStream()));
       // The first line is skipped undecoded, so it leaves nCode unchanged.
       tmpStr=TheFile.readLine();
       // This reset lets repeated presses decode identically; the offset then carries across
       // lines.
       nCode=nACode;

       // There is no early exit, so the whole file is read and a later matching record overwrites
       // thePage.
       while (true)
        {
         tmpStr=TheFile.readLine();
         if (tmpStr==null) break;
         else 
          {
           tmpStr=DeCrypt(tmpStr);
           istart=tmpStr.indexOf(';');
           // The record format is name;password;label;url; with non-empty fields. The label field
           // is skipped here, and only the URL is kept.
           if (istart>0)
            {
             UsNam=tmpStr.substring(0,istart);
             // The username match ignores case; the password match does not.
             if (UsNam.equalsIgnoreCase(EdUser.getText()))
              {
               nU=1; 
               istart++;
               tmpStr=tmpStr.substring(istart);
               istart=tmpStr.indexOf(';');
               if (istart>0)
                {
                 UsPwd=tmpStr.substring(0,istart);
                 if (UsPwd.equals(EdPwd.getText()))
                  {
                   nP=1;
                   istart++;
                   tmpStr=tmpStr.substring(istart);
                   istart=tmpStr.indexOf(';');
                   if (istart>0)
                    {
                     istart++;
                     tmpStr=tmpStr.substring(istart);
                     istart=tmpStr.indexOf(';');
                     if (istart>0)
                      {
                       thePage=tmpStr.substring(0,istart);
                       nF=1;
                      }
                    } 
                  }
                }
              }
            } 
          }
        }
      }
     catch (IOException ee)
      {
       showStatus(ee.toString());
      }

     // A found page takes priority. Otherwise the message reports an unknown user, then a wrong
     // password, then a match without a complete page field.
     if (nF!=0)
      {
       if (thePage.indexOf(':')<0)
        {
         if (thePage.indexOf('/')==0) thePage="http://"+getCodeBase().getHost()+thePage; 
         else if (thePage.indexOf("www.")==0) thePage="http://"+thePage; 
         else thePage=getCodeBase()+thePage;
        } 

       LabStat.setText("Seite wird aufgerufen! ");
       try 
        {
         TheUrl=new URL(thePage);
        }
       catch (MalformedURLException ee) 
        {
         showStatus(ee.toString());
        }
       // With no frame name given, the page replaces the document holding the applet.
       if (TheUrl!=null) getAppletContext().showDocument(TheUrl);   
      }
    
     else if (nU==0) LabStat.setText("User unbekannt! ");
     else if (nP==0)
      {
       // After the third wrong password the button is disabled for the rest of the session.
       nTrial++;
       if (nTrial<3) LabStat.setText("Passwort fehlerhaft!!! ");
       else 
        {
         LabStat.setText("Sperrung nach 3 Fehlversuchen!!! ");
         Btn.disable();
        }
      }
     else LabStat.setText("keine Berechtigungen ");
    
     return true;
    }
   return false;
  }
 
 public Insets insets() 
  { 
   return new Insets(0,8,3,8);
  }   
    
 /**
  * The anchor is never set in this applet, so every cell keeps the default centre anchor.
  */
 void BuildConstr(GridBagConstraints gbc,int gx,int gy,int gw,int gh,int wx,int wy)
  {
   gbc.gridx=gx; gbc.gridy=gy; gbc.gridwidth=gw; gbc.gridheight=gh; gbc.weightx=wx; gbc.weighty=wy;
  }
 
 // Verschluesselung
 public String DeCrypt(String Msg)
  {
   // Same rolling shift as entry: each character gains nCode, sums of 256 or more drop by 224, and
   // nCode steps from 0 to 31 and wraps.
   String RetVal="";
   int tmpInt=0;
   for (int i=0;i<Msg.length();i++)
    {
     tmpInt=Msg.charAt(i)+nCode;    
     if (tmpInt>=256) tmpInt-=224;
     RetVal+=(char)tmpInt;
     nCode++; 
     if (nCode>=32) nCode=0;  
    }
   return RetVal; 
  }

}
