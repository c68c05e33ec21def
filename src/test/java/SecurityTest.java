/*
 * Tests two login applets, entry and secentry, by hosting each in a dynamic proxy that acts as
 * both its stub and its context. Each test fills Params, hosts an applet, types credentials into
 * its fields and presses its button, then checks the status label, the link buttons and the pages
 * the applet asked to open. Params and Shown belong to the test instance; host reads Base each
 * time it is called, so a test may change Base before hosting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

// Runs the applets as their host does: stub and context from the test, code base = the web folder
public class SecurityTest
{
 /**
  * Answers the applet's getParameter calls; a key that was never put yields null.
  */
 Map<String,String> Params=new HashMap<String,String>();
 /**
  * Records each showDocument call as the URL, followed by a space and the target when one is
  * given, in call order.
  */
 List<String> Shown=new ArrayList<String>();
 /**
  * The trailing slash makes relative names resolve inside the folder.
  */
 String Base="file://localhost"+new File("target").getAbsolutePath()+"/";

 <T extends Applet> T host(T TheApplet) throws Exception
  {
   URL CodeBase=new URL(Base);
   // getAppletContext returns this same proxy, so the applet's context calls reach the same
   // handler.
   Object Host=Proxy.newProxyInstance(getClass().getClassLoader(),
     new Class<?>[] {AppletStub.class, AppletContext.class}, (p,m,args) ->
    {
     switch (m.getName())
      {
       case "getParameter": return Params.get(args[0]);
       case "getCodeBase": case "getDocumentBase": return CodeBase;
       case "getAppletContext": return p;
       case "isActive": return true;
       case "showDocument": Shown.add(args[0]+(args.length>1 ? " "+args[1] : "")); return null;
       default: return null;
      }
    });
   // The stub is set before init so that init can already read parameters and the code base.
   TheApplet.setStub((AppletStub)Host);
   TheApplet.init();
   TheApplet.start();
   return TheApplet;
  }

 static void press(Button Btn)
  {
   // dispatchEvent runs the button's listeners on the calling thread, so the caller can check
   // results right after it returns.
   Btn.dispatchEvent(new ActionEvent(Btn,ActionEvent.ACTION_PERFORMED,Btn.getLabel()));
  }

 static void login(TextField EdUser, TextField EdPwd, Button Btn, String User, String Pwd)
  {
   EdUser.setText(User);
   EdPwd.setText(Pwd);
   press(Btn);
  }

 @Test
 public void entryListsLinksAndOpensTheChosenOne() throws Exception
  {
   Params.put("MaxLinks","3");
   Params.put("TheTarget","inhalt");
   entry a=host(new entry());
   login(a.EdUser,a.EdPwd,a.Btn,"anna","geheim");
   assertEquals("Intern",a.Links[0].getLabel());
   assertEquals("Startseite",a.Links[1].getLabel());
   assertEquals("Beispiel",a.Links[2].getLabel());
   assertEquals("Ausführen",a.Btn.getLabel());
   assertEquals("Treffen Sie Ihre Auswahl! ",a.LabStat.getText());
   // After login the button opens whichever link is selected, here with the target taken from
   // TheTarget.
   a.Links[1].setState(true);
   press(a.Btn);
   assertEquals(List.of("http://localhost/index.html inhalt"),Shown);
  }

 @Test
 public void secentryOpensTheUsersPage() throws Exception
  {
   secentry a=host(new secentry());
   login(a.EdUser,a.EdPwd,a.Btn,"bob","passwort");
   assertEquals("Seite wird aufgerufen! ",a.LabStat.getText());
   assertEquals(List.of("http://example.org/docs/"),Shown);
  }

 @Test
 public void urlRules() throws Exception
  {
   Params.put("MaxLinks","3");
   entry a=host(new entry());
   login(a.EdUser,a.EdPwd,a.Btn,"anna","geheim");
   // TheTarget is not set here, so each expected entry ends in _top.
   for (int i=0;i<3;i++)
    {
     a.Links[i].setState(true);
     press(a.Btn);
    }
   // The second applet shares Shown, so its page follows the first applet's three.
   entry b=host(new entry());
   login(b.EdUser,b.EdPwd,b.Btn,"bob","passwort");
   press(b.Btn);
   assertEquals(List.of(Base+"intern.html _top","http://localhost/index.html _top",
     "http://www.example.org _top","http://example.org/docs/ _top"),Shown);
  }

 static void refusals(TextField EdUser, TextField EdPwd, Button Btn, Label LabStat)
  {
   login(EdUser,EdPwd,Btn,"niemand","geheim");
   assertEquals("User unbekannt! ",LabStat.getText());
   login(EdUser,EdPwd,Btn,"gast","gast");
   assertEquals("keine Berechtigungen ",LabStat.getText());
   // The first two wrong passwords are reported; the third locks the applet and disables its
   // button.
   for (int i=0;i<2;i++)
    {
     login(EdUser,EdPwd,Btn,"anna","falsch");
     assertEquals("Passwort fehlerhaft!!! ",LabStat.getText());
    }
   login(EdUser,EdPwd,Btn,"anna","falsch");
   assertEquals("Sperrung nach 3 Fehlversuchen!!! ",LabStat.getText());
   assertFalse(Btn.isEnabled());
  }

 @Test
 public void refusals() throws Exception
  {
   entry a=host(new entry());
   refusals(a.EdUser,a.EdPwd,a.Btn,a.LabStat);
   secentry b=host(new secentry());
   refusals(b.EdUser,b.EdPwd,b.Btn,b.LabStat);
   // An empty list shows that no refused login opened a page.
   assertEquals(List.of(),Shown);
  }

 @Test
 public void keyBaseAndDataBase() throws Exception
  {
   // Other.sec under KeyBase 45; "BfYUaL`QN" decrypts to "Other^sec"
   Base=new File("target/test-classes").toURI().toString();
   Params.put("KeyBase","45");
   Params.put("DataBase","BfYUaL`QN");
   secentry a=host(new secentry());
   login(a.EdUser,a.EdPwd,a.Btn,"carl","kennwort");
   assertEquals(List.of(Base+"hilfe.html"),Shown);
  }
}
