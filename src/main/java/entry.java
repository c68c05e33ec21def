/*
 * Builds a login applet that checks a typed username and password against a line-based file
 * fetched from the applet's code base, then shows the links that file grants and opens the chosen
 * one. init lays out the fields, a hidden group of nMax radio checkboxes and one button, and start
 * resolves the file URL, decoding its name with DeCrypt. The button works in two phases through
 * bAction: the first successful press fills the checkboxes from matching records, and later
 * presses open the selected link's URL in the target frame. DeCrypt's rolling offset nCode is
 * shared state, so each read of the file first resets it to nACode.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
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

public class entry extends Applet implements Runnable
{
 /**
  * nCode is DeCrypt's rolling offset, kept in 0..31. nACode holds its value after the file name is
  * decoded, so every read of the file starts from the same offset. nTrial counts wrong passwords
  * across presses.
  */
 int nMax=1,nTrial,nCode=1,nACode; 
 /**
  * False until at least one link is granted; after that the button stops checking credentials and
  * opens the selected link instead.
  */
 boolean bAction=false;
 TextField EdUser, EdPwd; 
 Label LabStat; 
 CheckboxGroup LinkGr; 
 Checkbox [] Links;
 /**
  * LinkUrl[i] holds the URL for Links[i], filled in record order.
  */
 String [] LinkUrl; 
 String FrameName;
 Button Btn;
 Thread TheThread;
 URL MyURL;


 public void init()
  {
   setBackground(Color.lightGray);
   setLayout(new BorderLayout());

   String Str=getParameter("HeadLine");
   if (Str==null) Str="geschuetzter Zugang";
   Label LabHead=new Label(Str,Label.CENTER);
   LabHead.setForeground(Color.black);
   LabHead.setFont(new Font("TimesRoman", Font.BOLD, 16));
   add("North",LabHead);
    
   Panel p1 = new Panel();
   p1.setLayout (new BorderLayout());
   add("Center", p1);
        
   Panel p2 = new Panel();
   p1.add("West", p2);
   GridBagLayout gbl=new GridBagLayout();
   GridBagConstraints gbc=new GridBagConstraints();
   p2.setLayout (gbl);
   Label labu= new Label("Username:",Label.LEFT);
   BuildConstr(gbc,0,0,1,1,80,15);
   gbc.anchor=GridBagConstraints.SOUTHWEST;
   gbl.setConstraints(labu,gbc);
   p2.add(labu);
  
   Label labu2= new Label("     ");
   BuildConstr(gbc,1,0,1,1,20,0);
   gbl.setConstraints(labu2,gbc);
   p2.add(labu2);
  
   EdUser = new TextField(15);
   BuildConstr(gbc,0,1,1,1,100,35);
   gbc.anchor=GridBagConstraints.NORTHWEST;
   gbl.setConstraints(EdUser,gbc);
   p2.add(EdUser);
   Label labp= new Label("Passwort:");
   labp.setAlignment(Label.LEFT);
   BuildConstr(gbc,0,2,1,1,100,15);
   gbc.anchor=GridBagConstraints.SOUTHWEST;
   gbl.setConstraints(labp,gbc);
   p2.add(labp);
   
   EdPwd = new TextField(15);
   EdPwd.setEchoCharacter('*');
   BuildConstr(gbc,0,3,1,1,100,35);
   gbc.anchor=GridBagConstraints.NORTHWEST;
   gbl.setConstraints(EdPwd,gbc);
   p2.add(EdPwd);

   Panel p3 = new Panel();
   p1.add("Center", p3);
   Str=getParameter("MaxLinks");
   // nMax must be at least 1, since Links[0] is used below and again when a link is opened.
   if (Str!=null) nMax=Integer.parseInt(Str);
   // The extra row holds the blank spacer label above the checkboxes.
   p3.setLayout(new GridLayout(nMax+1,1));
   Label ll=new Label(" ");
   p3.add(ll);
   LinkGr = new CheckboxGroup();
   Links = new Checkbox[nMax];
   LinkUrl = new String[nMax];

   for (int i=0;i<nMax;i++)
    {
     // Each checkbox starts hidden with a placeholder label and is shown only once a record grants
     // it. Because they share one CheckboxGroup, at most one stays selected.
     Links[i] = new Checkbox("x", LinkGr,true);
     Links[i].hide();
     p3.add(Links[i]);
     LinkUrl[i]=new String();
    }
   // Makes the first checkbox the selected one, which the link search in action relies on.
   Links[0].setState(true);

   Panel p5=new Panel();
   p1.add("South",p5);
   Btn = new Button("   Anmelden   ");
   p5.add(Btn);
   LabStat = new Label("Usernamen und Passwort eintragen!" ,Label.CENTER);
   LabStat.setBackground( new Color(204,204,204));
   add("South",LabStat);   
  }   
 
 public void start()
  {
   FrameName=getParameter("TheTarget");
   if (FrameName==null) FrameName="_top";
   // Bei bedarf eigenen Wert
   String Code=getParameter("KeyBase");
   // The modulo keeps a non-negative KeyBase within the 0..31 range that DeCrypt cycles through.
   if (Code!=null) nCode=(Integer.parseInt(Code) % 32);
   
   String tmpStr;
   Code=getParameter("DataBase");
   // Decoding the name advances nCode, so the offset saved in nACode below is the one after the
   // name, not the raw KeyBase. Any '^' in the decoded name becomes '.'.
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
     // run has no body, so this thread does no work; all checking happens in action on the event
     // thread.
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
   URL TheUrl=null;
   if (e.target==Btn)
    {
     if (!bAction)
      {
       LabStat.setText("");
       DataInputStream TheFile = null;
       URLConnection urlConn = null;

       String LinkName,tmpStr,UsNam,UsPwd;
       int istart,nF=0,nU=0,nP=0,nLinks=0;

       try
        {
         urlConn = MyURL.openConnection();
         urlConn.connect();
         TheFile = new DataInputStream( new BufferedInputStream(urlConn.getInputStream())); 
     
         // The first line of the file is skipped without decoding, so it does not advance nCode.
         tmpStr=TheFile.readLine();
         // Resetting the offset makes a repeated press decode the file exactly as the first did.
         // The offset then runs on across lines, so records only decode correctly when read in
         // order.
         nCode=nACode;

         // Reading stops at end of file or once nMax links are collected.
         while (nF==0)
          {
           tmpStr=TheFile.readLine();
           if (tmpStr==null) break;
           else 
            {
             tmpStr=DeCrypt(tmpStr);
             istart=tmpStr.indexOf(';');
             // A record has the form name;password;label;url; with each field non-empty and a
             // closing ';' after the URL. Because istart must be above 0, a line starting with ';'
             // is ignored. Example: "ann;pw;Home;/a.html;" yields the label Home and the URL
             // /a.html.
             if (istart>0)
              {
               UsNam=tmpStr.substring(0,istart);
               // The username match ignores case, but the password match below does not. Several
               // records for the same user each add one link.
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
                       LinkName=tmpStr.substring(0,istart);
                       istart++;
                       tmpStr=tmpStr.substring(istart);
                       istart=tmpStr.indexOf(';');
                       if (istart>0)
                        {
                         LinkUrl[nLinks]=tmpStr.substring(0,istart);
                         Links[nLinks].setLabel(LinkName);
                         Links[nLinks].show();
                         bAction=true;
                         nLinks++;
                         if (nLinks>=nMax) nF=1;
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

       // Granted links take priority. Otherwise the message reports an unknown user, then a wrong
       // password, then a match that has no complete link record.
       if (bAction)
        {
         Btn.setLabel("Ausführen");
         LabStat.setText("Treffen Sie Ihre Auswahl! ");
        }
       else if (nU==0) LabStat.setText("User unbekannt! ");
       else if (nP==0)
        {
         // nTrial counts across presses: the first and second wrong passwords show a warning, and
         // the third disables the button.
         nTrial++;
         if (nTrial<3) LabStat.setText("Passwort fehlerhaft!!! ");
         else 
          {
           LabStat.setText("Sperrung nach 3 Fehlversuchen!!! ");
           Btn.disable();
          }
        }
       else LabStat.setText("keine Berechtigungen ");
      }
      
     else
      {
       String UrlString = null;
       int nj=-1;
       while (!Links[++nj].getState());

       UrlString=LinkUrl[nj];
       if (UrlString.indexOf(':')<0)
        {
         if (UrlString.indexOf('/')==0) UrlString="http://"+getCodeBase().getHost()+UrlString; 
         else if (UrlString.indexOf("www.")==0) UrlString="http://"+UrlString; 
         else UrlString=getCodeBase()+UrlString;
        } 
       try 
        {
         TheUrl=new URL(UrlString);
        }
       catch (MalformedURLException ee) 
        {
         showStatus(ee.toString());
        }
       // The page opens in the frame named by TheTarget, which defaults to "_top".
       if (TheUrl!=null) getAppletContext().showDocument(TheUrl,FrameName);   
      }
     return true;
    }
   return false;
  }
 
 public Insets insets() 
  { 
   // Margins are 0 at the top, 8 at the left, 3 at the bottom and 8 at the right.
   return new Insets(0,8,3,8);
  }   
    
 /**
  * Sets position, span and weights on the shared constraints object. The anchor is left untouched,
  * so it carries over from the previous component unless reset.
  */
 void BuildConstr(GridBagConstraints gbc,int gx,int gy,int gw,int gh,int wx,int wy)
  {
   gbc.gridx=gx; gbc.gridy=gy; gbc.gridwidth=gw; gbc.gridheight=gh; gbc.weightx=wx; gbc.weighty=wy;
  }
 
 // Verschluesselung
 public String DeCrypt(String Msg)
  {
   // Adds nCode to each character code and subtracts 224 when the sum reaches 256, then steps
   // nCode, wrapping it from 32 to 0. Example: with nCode 1, "AB" gives 66 and 68 ("BD") and
   // leaves nCode at 3. A character 250 with offset 10 gives 260-224=36.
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
