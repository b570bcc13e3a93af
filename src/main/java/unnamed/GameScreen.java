/*
 * Drives the front-end screens of a game canvas: a startup chain of alerts (rules acceptance,
 * registration, update check), a key-driven selector over an integer action sequence, a side menu,
 * and a gift-by-SMS flow. Alerts are built by buildScreen and buildMenu, and user choices come
 * back through handleAlertAction and onCommand. Results of asynchronous session calls come back
 * through onSendResult and onDataFetched. screenId records which flow a pending result belongs to,
 * and currentScreen holds the alert on display. updateState runs a small phase machine that
 * commits key moves, shows the deferred start alert, and finally dispatches the chosen action to
 * the session.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public abstract class GameScreen extends BaseCanvas
{
    /**
     * Shared session state taken from the context; it owns the one-time flags, the SMS and HTTP
     * calls and the registration and access checks used throughout.
     */
    private final GameSession session;
    /**
     * Action codes the player steps through with keys; onKey reads them when fire is pressed, and
     * phase 6 reads them again through pendingIndex.
     */
    private int[] sequence;
    /**
     * Currently highlighted position in sequence, or -1 for none; onKey treats -1 specially when
     * choosing where to start.
     */
    protected int sequenceIndex;
    /**
     * Position captured when fire was pressed, so phase 6 dispatches the action that was chosen
     * even if sequenceIndex later moves.
     */
    private int pendingIndex;
    /**
     * Queued target position set by onKey, or -1 when no move is pending; updateState commits it
     * to sequenceIndex in phase 3.
     */
    private int nextIndex=-1;
    /**
     * Flow that the next async result or command belongs to: 1 startup rules, 2 rules opened from
     * the menu, 3 startup registration, 4 services from the menu, 5 startup update check, 6 update
     * check from the menu, 7 gift, 0 none.
     */
    private int screenId;
    /**
     * Alert currently on display, or null; GameContext.NO_ALERT is used as a transient marker
     * meaning "show nothing now" and is reset to null before any handler returns.
     */
    public Alert currentScreen;
    /**
     * Start alert built in the constructor but held back until updateState reaches phase 2 and the
     * canvas is shown.
     */
    private Alert pendingScreen;
    /**
     * State of the updateState machine; onKey only reacts in phase 2, and phases 6 and 7 end the
     * screen.
     */
    private int phase;
    private long phaseDeadline;
    /**
     * Cached rules text, filled by onDataFetched, so showRules downloads it at most once per
     * successful fetch.
     */
    private String rulesText;
    /**
     * Labels for the type-1 rules alert, with buttonActions holding the action code at the same
     * index; handleAlertAction maps the selected index through buttonActions.
     */
    private String[] buttonLabels;
    private int[] buttonActions;
    /**
     * Parallel arrays rebuilt by every buildMenu call; menu selections are resolved through
     * menuActions, because the label order does not follow the action ids.
     */
    private String[] menuLabels;
    private int[] menuActions;
    /**
     * The three fields parsed from an update-check reply of the form version#keyword#number, later
     * used to order the update by SMS or open its page.
     */
    private String updateVersion;
    private String smsNumber;
    private String smsKeyword;
    /**
     * Last number typed for a gift; it starts empty and is written back into the phone input when
     * the gift form is reopened.
     */
    private String giftPhone="";
    /**
     * Identity marker passed with doAction(17); handleToken compares by reference, so no other
     * object triggers onFinished.
     */
    private static final Object tickToken=new Object();

    public GameScreen(GameContext context,int[] order)
    {
        super(context,320,240);
        // Caches the session from the context set up by the base constructor, so super must run
        // first.
        session=this.context.session;
        this.sequence=order;
        sequenceIndex=0;
        phase=0;
        // The session-wide initialized flag makes the rules prompt appear only for the first
        // GameScreen built in a session.
        if(!session.initialized)
        {
            session.initialized=true;
            if(!session.rulesAccepted)
            {
                // On first launch, a single OK button maps to action 3; otherwise the three
                // buttons map to 0, 1 and 2. handleAlertAction treats 0 and 3 alike as acceptance.
                if(session.firstLaunch)
                {
                    buttonLabels=new String[]{"OK"};
                    buttonActions=new int[]{3};
                }else
                {
                    buttonLabels=new String[]{"I Accept ","Regulations","Exit"};
                    buttonActions=new int[]{0,1,2};
                }
                // screenId 1 marks the startup rules flow, so a rules fetch started from this
                // alert returns to it rather than to the menu.
                pendingScreen=buildScreen(1);
                screenId=1;
            }
        }
        // Falls back to the registration or update-check prompt when no rules prompt was needed;
        // it may still be null, and then phase 2 shows nothing.
        if(pendingScreen==null)
        {
            pendingScreen=pickStartScreen();
        }
    }

    /**
     * Chooses the first prompt after the rules: registration takes priority, then the update check
     * once expiryTime is at or before the current time. It returns null when neither applies, and
     * it sets screenId to 3 or 5 so the result handlers know the startup path is active.
     */
    private Alert pickStartScreen()
    {
        if(session.needsRegistration())
        {
            screenId=3;
            return buildScreen(6);
        }
        if(session.expiryTime<=GameSession.currentTime())
        {
            screenId=5;
            return buildScreen(7);
        }
        return null;
    }

    public abstract void onFinished();

    /**
     * Lets the base class consume tokens first. Only an unconsumed tickToken triggers onFinished,
     * and it reports true; any other unconsumed token reports false.
     */
    public final boolean handleToken(Object token)
    {
        if(!super.handleToken(token))
        {
            if(token==tickToken)
            {
                onFinished();
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Handles commands from the gift number input (screenId 7). For any other screenId the switch
     * leaves currentScreen unchanged, and it is shown again if it is not null.
     */
    public final void onCommand(Command command)
    {
        // Remembers whether an alert was showing, so that a null result still reaches context.show
        // and clears it; the same pattern is used in onSendResult and onDataFetched.
        boolean dirty=currentScreen!=null;
        switch(screenId)
        {
            case 7:
                // The input is prepared before the command check, so both Send and any other
                // command take the input's state through it.
                context.prepareInput();
                if(command==context.sendCommand)
                {
                    giftPhone=context.phoneInput.getString().trim();
                    // An invalid number shows alert type 15, whose handler reopens the input
                    // prefilled with giftPhone so the user can correct it.
                    if(!GameSession.isValidPhone(giftPhone))
                    {
                        currentScreen=Alert.create(context,15,"Please enter a valid 9-digit telephone number (possibly preceded by +48)",Alert.BUTTONS_OK);
                        break;
                    }
                    // Numbers without a leading plus get the +48 prefix; for example 600123456
                    // becomes +48600123456, while +48600123456 is kept as it is.
                    if(giftPhone.charAt(0)!='+')
                    {
                        giftPhone=new StringBuffer("+48").append(giftPhone).toString();
                    }
                    // The SMS target is derived from the fixed constant minus baseCost, divided by
                    // costDivisor, the same formula used for the registration SMS. The body is the
                    // full number, a fixed order tag, and the session id.
                    session.sendSms("I send a gift..",new StringBuffer().append((730838369-GameSession.baseCost)/GameSession.costDivisor).toString(),new StringBuffer().append(giftPhone).append(":J2MEORDER#SMOKI#SMOKI").append(session.sessionId).toString(),"Failed, try again?");
                    currentScreen=GameContext.NO_ALERT;
                    break;
                }
                // Any command other than Send abandons the gift flow without showing a new alert.
                screenId=0;
                currentScreen=GameContext.NO_ALERT;
                break;
        }
        // NO_ALERT means the session has taken over the display (for example, an SMS in progress),
        // so nothing is shown and the marker is cleared.
        if(currentScreen==GameContext.NO_ALERT)
        {
            currentScreen=null;
            return;
        }
        if(currentScreen!=null||dirty)
        {
            context.show(currentScreen);
        }
    }

    public void quitApp()
    {
        session.doAction(4);
    }

    /**
     * Builds a fixed-text alert for the given type. Types other than 1, 2, 6, 7, 8, 12 and 14
     * return null, and a null result clears the display when passed to show.
     */
    private Alert buildScreen(int type)
    {
        switch(type)
        {
            case 1:
                // The rules prompt appends one of two closing paragraphs depending on firstLaunch,
                // matching the single OK button or the accept, regulations and exit buttons set in
                // the constructor.
                return Alert.create(context,type,new StringBuffer("Very far away, not even for the seven woods, but at least for fourteen, for seventy-games and three hundred and twenty five seas is a magical land where there is the greatest in the world per kilometer density of the dragon, and... monster harassing them. This land is of course Germany. As part of the strengthening of the Polish-German collaboration are offering their help in preventing harassment youngest dragon. So young that have not yet hatched. Well, at this point we touch the heart - the EGG. Dragon give you the care of their nests full of eggs, you have to develop a strategy for their conservation. It offers quite a few gadget special magical powers, mana, gold, etc.., And of course the dragons themselves are, which happy to arrive to defend their matrix. Well, maybe not quite willingly. Actually, I arrive just because you are offering them to guzzling fresh horse meat, which he has become, of course, earn every meat buying beef. Monsters come in batches and are different, as it happens in fairy tales. So what? Back to work! And now a few optimistic words seriously. Dragon Defence is a unique game in its genre. No other game will not bring you much joy. The possibilities are almost endless gameplay. On each level you will meet a surprise, every board you can finish using sundry tactics. Whether you choose to collect magical object, or to develop magical powers? Do you collect gold, and focus on the fight? The decision is yours, full of freedom! Await you endless hours of entertainment with dangerous monsters and your faithful dragons. Do not let that magical land has lost its character.We are waiting for you with great hope! Navigation: Use the joystick and function keys to navigate through the application. Confirm the value by pressing the joystick (the fire). You can also use the keys 2,8,4,6 and 5 respectively as game length, left, right and fire. Instead of the function keys, you can use the keys 1 and 3. The application allows free game. Additional and optional features are charged. The cost of sending a message to a special number shortened are: number 8064-0,00z\u0142, at number 2800 - as a normal SMS to the number 7228- 2,46z\u0142, at number 7428-4,92z\u0142, at number 7928-11,07z\u0142. Additional paid options Ordering games for your friends and yourself - 8064. the acquisition of the object (1 piece) when there is no gold - 7228. the acquisition of the object (5 pieces) are missing gold - 7428. Unlock inaccessible one mission to unlock the boxes for the dragon; the acquisition of the object (10 pieces) when there is no gold; acquisition of power when there is no gold; acquisition of skills is missing gold; adding one pocket, the use of item/power when it is not in the pocket, the use of the object when ran out, the use of power is missing many , the use of power when the player does not have it; postawnienie dragon when the player does not have one, use item/power when renewal time is not passed, the dragon place where there are no meat; Additional egg when all were stolen; unblocking the door to the vault during the battle (for the board); withdrawal of eggs into the slot, adding live after losing all; rescue after losing the board, the granting of a bonus for the board, which he has become was completed earlier, getting five stars for the board the absence of stars to the next step; improvement of the dragon is missing meat add one egg to the nest, taking gold deposit; adding 500 gold; addition of 150 pieces of meat; complement to many; recover stolen eggs; rescue of annihilation by the boss slot; recovery of lost lives, getting five stars when the player received less than five; - 7928. Game version 1.2 ").append(session.firstLaunch?"Pressing the 'OK' button to launch the application. In order to revoke a previously expressed agreement to the terms contained in the rules, you should uninstall the application. The content of the regulations is available at main menu, under the heading 'info'.":"Pressing the 'I accept' means accepting the rules. Read the terms and conditions by pressing the 'Terms' (press left / right to change the Dial). Regulations are also available on the website http://rules.example/regulamin.txt").toString(),buttonLabels);
            case 2:
                // Relies on rulesText having been filled by onDataFetched first; showRules only
                // reaches here once it is cached.
                return Alert.create(context,type,rulesText,Alert.BUTTONS_OK);
            case 6:
                // Describes the item chosen by session.selectedIndex. Entries whose kind is the
                // "PRIZE" literal show the title, a blank line and the description; all others are
                // formatted by GameSession.describe.
                int index=session.selectedIndex;
                return Alert.create(context,6,GameSession.kinds[index]=="PRIZE"?new StringBuffer().append(GameSession.titles[index]).append("\n\n").append(GameSession.descriptions[index]).toString():GameSession.describe(GameSession.titles[index],GameSession.descriptions[index]),Alert.BUTTONS_BACK);
            case 7:
                return Alert.create(context,type,"Check if there is already a new version. \n\n You must agree to an Internet connection and wait a while",new String[]{"Check now","another time"});
            case 8:
                return Alert.create(context,8,"Failed to check. Remember that you have configured the Internet and allow the Click connection!",Alert.BUTTONS_OK);
            case 12:
                return Alert.create(context,12,"Connect to the page on which you can download for free new version?",Alert.BUTTONS_YES_NO);
            case 14:
                return Alert.create(context,14,"Send the application as a gift! \n\nEnter the phone number and Gift. Get our app for free!",Alert.BUTTONS_YES_NO);
            default:
                return null;
        }
    }

    /**
     * Builds the side menu and preselects the entry whose action id equals selectedActionId, or
     * the first entry if no entry has that id. For example, without services, buildMenu(0) finds
     * no id 0 and selects Gift at index 0; with services, buildMenu(5) selects "The new version"
     * at index 4.
     */
    private Alert buildMenu(int selectedActionId)
    {
        Vector labels=new Vector(9);
        Vector actions=new Vector(9);
        // The Services entry exists only when the session offers services, and it is inserted at
        // the front, which shifts every other index by one.
        if(session.hasServices())
        {
            labels.insertElementAt("Services",0);
            actions.insertElementAt(new Integer(0),0);
        }
        labels.addElement("Gift");
        actions.addElement(new Integer(1));
        labels.addElement("Great game!");
        actions.addElement(new Integer(2));
        labels.addElement("Close");
        actions.addElement(new Integer(3));
        // The new version has id 5 and Regulations has id 4 even though they appear in the
        // opposite order, so callers must look up ids, not positions.
        labels.addElement("The new version");
        actions.addElement(new Integer(5));
        labels.addElement("Regulations");
        actions.addElement(new Integer(4));
        menuLabels=new String[labels.size()];
        menuActions=new int[menuLabels.length];
        // Copies the vectors into the parallel arrays that handleAlertAction reads back by
        // selected index.
        for(int i=0;i<menuLabels.length;i++)
        {
            menuLabels[i]=(String)labels.elementAt(i);
            menuActions[i]=((Integer)actions.elementAt(i)).intValue();
        }
        int selected=-1;
        for(int i=0;i<menuActions.length;i++)
        {
            if(menuActions[i]==selectedActionId)
            {
                selected=i;
                break;
            }
        }
        if(selected==-1&&menuActions.length>0)
        {
            selected=0;
        }
        return Alert.create(context,"Very far away, not even for the seven woods, but at least for fourteen, for seventy-games and three hundred and twenty five seas is a magical land where there is the greatest in the world per kilometer density of the dragon, and... monster harassing them. This land is of course Germany. As part of the strengthening of the Polish-German collaboration are offering their help in preventing harassment youngest dragon. So young that have not yet hatched. Well, at this point we touch the heart - the EGG. Dragon give you the care of their nests full of eggs, you have to develop a strategy for their conservation. It offers quite a few gadget special magical powers, mana, gold, etc.., And of course the dragons themselves are, which happy to arrive to defend their matrix. Well, maybe not quite willingly. Actually, I arrive just because you are offering them to guzzling fresh horse meat, which he has become, of course, earn every meat buying beef. Monsters come in batches and are different, as it happens in fairy tales. So what? Back to work! And now a few optimistic words seriously. Dragon Defence is a unique game in its genre. No other game will not bring you much joy. The possibilities are almost endless gameplay. On each level you will meet a surprise, every board you can finish using sundry tactics. Whether you choose to collect magical object, or to develop magical powers? Do you collect gold, and focus on the fight? The decision is yours, full of freedom! Await you endless hours of entertainment with dangerous monsters and your faithful dragons. Do not let that magical land has lost its character.We are waiting for you with great hope! Navigation: Use the joystick and function keys to navigate through the application. Confirm the value by pressing the joystick (the fire). You can also use the keys 2,8,4,6 and 5 respectively as game length, left, right and fire. Instead of the function keys, you can use the keys 1 and 3. The application allows free game. Additional and optional features are charged. The cost of sending a message to a special number shortened are: number 8064-0,00z\u0142, at number 2800 - as a normal SMS to the number 7228- 2,46z\u0142, at number 7428-4,92z\u0142, at number 7928-11,07z\u0142. Additional paid options Ordering games for your friends and yourself - 8064. the acquisition of the object (1 piece) when there is no gold - 7228. the acquisition of the object (5 pieces) are missing gold - 7428. Unlock inaccessible one mission to unlock the boxes for the dragon; the acquisition of the object (10 pieces) when there is no gold; acquisition of power when there is no gold; acquisition of skills is missing gold; adding one pocket, the use of item/power when it is not in the pocket, the use of the object when ran out, the use of power is missing many , the use of power when the player does not have it; postawnienie dragon when the player does not have one, use item/power when renewal time is not passed, the dragon place where there are no meat; Additional egg when all were stolen; unblocking the door to the vault during the battle (for the board); withdrawal of eggs into the slot, adding live after losing all; rescue after losing the board, the granting of a bonus for the board, which he has become was completed earlier, getting five stars for the board the absence of stars to the next step; improvement of the dragon is missing meat add one egg to the nest, taking gold deposit; adding 500 gold; addition of 150 pieces of meat; complement to many; recover stolen eggs; rescue of annihilation by the boss slot; recovery of lost lives, getting five stars when the player received less than five; - 7928. Game version 1.2",menuLabels,selected!=-1?selected:0);
    }

    /**
     * Receives the outcome of an SMS started by session.sendSms and continues whichever flow
     * screenId names. Ids with no case clear currentScreen.
     */
    public void onSendResult(boolean success)
    {
        boolean dirty=currentScreen!=null;
        switch(screenId)
        {
            // Registration SMS: on success the flow continues only if the session now reports
            // registration; on failure it continues only if a retry is allowed. Otherwise the
            // session keeps the display.
            case 3:
            case 4:
                if(success)
                {
                    currentScreen=session.isRegistered()?resumeMain():GameContext.NO_ALERT;
                    break;
                }
                currentScreen=session.canRetry()?resumeMain():GameContext.NO_ALERT;
                break;
            // Update-order SMS: success shows the type 11 confirmation if access check 2 passes,
            // and failure offers the download page through type 12.
            case 5:
            case 6:
                if(success)
                {
                    currentScreen=session.checkAccess(2)?Alert.create(context,11,"It worked, will soon receive a message (WAP Push tab) with a link to the new version. NOTE: Be sure to select the installation that retains data! Otherwise forfeit your saved game...",Alert.BUTTONS_OK):GameContext.NO_ALERT;
                    break;
                }
                currentScreen=buildScreen(12);
                break;
            case 7:
                // The gift result alert is type 16, which ends the gift flow in handleAlertAction.
                currentScreen=Alert.create(context,16,success?"We made it! Link to the application will be delivered soon":"Failed to send a gift :(",Alert.BUTTONS_OK);
                break;
            default:
                currentScreen=null;
                break;
        }
        if(currentScreen==GameContext.NO_ALERT)
        {
            currentScreen=null;
            return;
        }
        if(currentScreen!=null||dirty)
        {
            context.show(currentScreen);
        }
    }

    /**
     * Receives the body of a session.fetch and continues the rules or update-check flow that
     * screenId names. A null array and an empty array mean different things in the update check.
     */
    public final void onDataFetched(byte[] data)
    {
        boolean dirty=currentScreen!=null;
        switch(screenId)
        {
            case 1:
            case 2:
                // A null or empty rules body shows error alert type 3, which handleAlertAction
                // treats like a closed rules alert.
                if(data==null||data.length==0)
                {
                    currentScreen=Alert.create(context,3,"Failed to fetch regulations from address http://rules.example/regulamin.txt Regulations",Alert.BUTTONS_OK);
                    break;
                }
                // Caches the decoded text so later rules requests skip the download.
                rulesText=GameSession.decodeText(data);
                currentScreen=buildScreen(2);
                break;
            case 5:
            case 6:
                // Null means the request failed and shows failure type 8; an empty body means no
                // update and shows type 9. Either alert is shown only when the matching access
                // check passes.
                if(data==null)
                {
                    currentScreen=session.checkAccess(0)?buildScreen(8):GameContext.NO_ALERT;
                    break;
                }
                if(data.length==0)
                {
                    currentScreen=session.checkAccess(1)?Alert.create(context,9,"You have the latest version",Alert.BUTTONS_OK):GameContext.NO_ALERT;
                    break;
                }
                // reply holds three '#'-separated fields
                String text=new String(data);
                int firstDelim=text.indexOf('#');
                // A reply without a first or second '#' is treated as a failed check. For input
                // A#B#C the fields become version A, keyword B and number C, and any later '#'
                // stays inside the number.
                if(firstDelim<0)
                {
                    currentScreen=session.checkAccess(0)?buildScreen(8):GameContext.NO_ALERT;
                    break;
                }
                updateVersion=text.substring(0,firstDelim);
                String rest=text.substring(firstDelim+1);
                int secondDelim=rest.indexOf('#');
                if(secondDelim<0)
                {
                    currentScreen=session.checkAccess(0)?buildScreen(8):GameContext.NO_ALERT;
                    break;
                }
                smsKeyword=rest.substring(0,secondDelim);
                smsNumber=rest.substring(secondDelim+1,rest.length());
                // Type 10 asks whether to send the order SMS; Yes sends it and No falls back to
                // offering the download page.
                currentScreen=Alert.create(context,10,new StringBuffer("The new version is now available! Press OK to send free SMS and get the new version (SMS number").append(smsNumber).append(" about the content").append(smsKeyword).append(" cost 0.00 z\u0142). NOTE: Be sure to select the installation that retains data! Otherwise forfeit your saved game...").toString(),Alert.BUTTONS_YES_NO);
                break;
            default:
                currentScreen=null;
                break;
        }
        if(currentScreen==GameContext.NO_ALERT)
        {
            currentScreen=null;
            return;
        }
        if(currentScreen!=null||dirty)
        {
            context.show(currentScreen);
        }
    }

    /**
     * Returns the rules alert if the text is cached. Otherwise it starts a download whose result
     * comes back in onDataFetched under the current screenId, and it returns NO_ALERT so nothing
     * is shown meanwhile.
     */
    private Alert showRules()
    {
        if(rulesText==null)
        {
            session.fetch("Downloading rules, one moment...","http://rules.example/regulamin.txt",null,"Failed to fetch from address http://rules.example/regulamin.txt regulations. Try again.");
            return GameContext.NO_ALERT;
        }
        return buildScreen(2);
    }

    /**
     * After the registration flow, startup (screenId 3) re-runs pickStartScreen, which may move on
     * to the update check or return null. From the menu it reopens the menu with Services
     * preselected. screenId is cleared first, so pickStartScreen can set its own.
     */
    private Alert resumeMain()
    {
        if(screenId==3)
        {
            screenId=0;
            return pickStartScreen();
        }
        screenId=0;
        return buildMenu(0);
    }

    /**
     * Same return logic as resumeMain for the update flow: startup (screenId 5) re-evaluates the
     * start prompt, while the menu path reopens the menu on "The new version".
     */
    private Alert resumeUpdate()
    {
        if(screenId==5)
        {
            screenId=0;
            return pickStartScreen();
        }
        screenId=0;
        return buildMenu(5);
    }

    /**
     * Routes a button choice on the current alert by the alert's type. currentScreen must be
     * non-null here. Every branch ends in a new alert, null or NO_ALERT, and non-marker results
     * are passed to show unconditionally, so null clears the display.
     */
    public void handleAlertAction(Object token)
    {
        switch(currentScreen.type)
        {
            case 1:
                switch(buttonActions[currentScreen.getSelectedIndex()])
                {
                    case 0:
                    case 3:
                        screenId=0;
                        // Acceptance leaves the rules flow; if the session records it, the next
                        // startup prompt follows, possibly null.
                        currentScreen=session.acceptRules()?pickStartScreen():GameContext.NO_ALERT;
                        break;
                    case 1:
                        currentScreen=showRules();
                        break;
                    case 2:
                        // Exit clears the screen before handing action 10 to the session.
                        screenId=0;
                        currentScreen=null;
                        session.doAction(10,null);
                        break;
                }
                break;
            case 2:
            case 3:
                // Closing the rules (or their download error) returns to the rules prompt during
                // startup, or to the menu with Regulations preselected otherwise.
                if(screenId==1)
                {
                    currentScreen=buildScreen(1);
                    break;
                }
                screenId=0;
                currentScreen=buildMenu(4);
                break;
            case 4:
                // Menu choices are resolved through menuActions, so the Services offset does not
                // matter. Action 3 (Close) has no case and falls to default, which closes the
                // menu.
                switch(menuActions[currentScreen.getSelectedIndex()])
                {
                    case 0:
                        screenId=4;
                        currentScreen=buildScreen(6);
                        break;
                    case 1://Gift
                        screenId=7;
                        currentScreen=buildScreen(14);
                        break;
                    case 2:
                        // Clears the display before quitApp, and uses NO_ALERT so the final show
                        // is skipped.
                        currentScreen=GameContext.NO_ALERT;
                        context.show(null);
                        quitApp();
                        break;
                    case 4:
                        screenId=2;
                        currentScreen=showRules();
                        break;
                    case 5:
                        screenId=6;
                        currentScreen=buildScreen(7);
                        break;
                    default:
                        currentScreen=null;
                        break;
                }
                break;
            case 5:
                // Alert type 5 is the close prompt; index 1 is "Yes" and moves the machine to
                // phase 6, where pendingIndex, still pointing at the close entry, selects
                // doAction(10).
                if(currentScreen.getSelectedIndex()==1)
                {
                    phase=6;
                }
                currentScreen=null;
                break;
            case 6:
                if(currentScreen.getSelectedIndex()==0)
                {
                    int index=session.selectedIndex;
                    // Registration SMS for the selected item: the target is derived from its cost
                    // through baseCost and costDivisor, and the body combines the item's kind with
                    // the session's save suffix.
                    session.sendSms("Saving...",new StringBuffer().append((GameSession.costs[index]-GameSession.baseCost)/GameSession.costDivisor).toString(),new StringBuffer("START ").append(GameSession.kinds[index]).append(session.saveSuffix).toString(),"Failed to save, try again?");
                    currentScreen=GameContext.NO_ALERT;
                    break;
                }
                // Declining registration continues like a failed send: resume only if a retry is
                // allowed.
                currentScreen=session.canRetry()?resumeMain():GameContext.NO_ALERT;
                break;
            case 7:
                if(currentScreen.getSelectedIndex()==0)
                {
                    session.fetch("Checking for a newer version ...","http://updates.example/catalogue/IsUpdate.aspx?id=3008",null,"When checking the mistake occurred. Remember that you have configured the Internet and allow the Click connection! Retry again?");
                    currentScreen=GameContext.NO_ALERT;
                    break;
                }
                // "Another time" skips the check, resuming only if access check 3 passes.
                currentScreen=session.checkAccess(3)?resumeUpdate():GameContext.NO_ALERT;
                break;
            case 8:
            case 9:
            case 11:
            case 13:
                currentScreen=resumeUpdate();
                break;
            case 10:
                if(currentScreen.getSelectedIndex()==0)
                {
                    session.sendSms("Order new version",smsNumber,new StringBuffer("J2MEORDER#").append(smsKeyword).append("#SMOKI").append(session.sessionId).toString(),"Failed to order a new version, compressed, try again?");
                    currentScreen=GameContext.NO_ALERT;
                    break;
                }
                currentScreen=buildScreen(12);
                break;
            case 12:
                if(currentScreen.getSelectedIndex()==0)
                {
                    // openPage is given the version field parsed from the update reply. If it
                    // fails, type 13 gives manual SMS instructions using the parsed keyword and
                    // number.
                    if(!session.openPage(updateVersion))
                    {
                        currentScreen=session.checkAccess(0)?Alert.create(context,13,new StringBuffer("Failed to connect to the WAP page. To download the latest version manually send an SMS").append(smsKeyword).append(" number").append(smsNumber).append(" Cost 0,00z\u0142").toString(),Alert.BUTTONS_OK):GameContext.NO_ALERT;
                        break;
                    }
                    currentScreen=null;
                    break;
                }
                currentScreen=session.checkAccess(2)?resumeUpdate():GameContext.NO_ALERT;
                break;
            case 14:
            case 15:
                // Type 15 (invalid number) always reopens the gift input, and type 14 reopens it
                // only on Yes (index 0). The session is reset and the input is refilled with the
                // previous giftPhone before the session takes the display.
                if(currentScreen.type==15||currentScreen.getSelectedIndex()==0)
                {
                    context.show(null);
                    session.reset();
                    context.phoneInput.setString(giftPhone);
                    currentScreen=GameContext.NO_ALERT;
                    break;
                }
                screenId=0;
                currentScreen=null;
                break;
            case 16:
                screenId=0;
                currentScreen=null;
                break;
            default:
                currentScreen=null;
                break;
        }
        if(currentScreen==GameContext.NO_ALERT)
        {
            currentScreen=null;
            return;
        }
        context.show(currentScreen);
    }

    /**
     * Handles keys only in phase 2 while no alert is showing or pending, and always returns false.
     * Navigation keys (-2 forward, -1 back) only queue nextIndex, and updateState commits it.
     */
    public boolean onKey(int eventType,int keyCode)
    {
        if(phase==2&&currentScreen==null&&pendingScreen==null)
        {
            if((keyCode==-2||keyCode==-1)&&eventType!=1)
            {
                if(sequenceIndex==-1)
                {
                    // With no selection, forward starts at the first entry and back starts at the
                    // last.
                    sequenceIndex=keyCode==-2?0:sequence.length-1;
                }else
                {
                    // Adding sequence.length keeps the modulus non-negative. For length 5,
                    // stepping back from 0 gives (5+0-1)%5=4, and stepping forward from 4 gives
                    // (5+4+1)%5=0.
                    nextIndex=(sequence.length+sequenceIndex+(keyCode==-2?1:-1))%sequence.length;
                }
            }else
            {
                if(keyCode==-5&&eventType==0&&sequenceIndex!=-1)
                {
                    // Saves the chosen index for phase 6 before acting on it.
                    pendingIndex=sequenceIndex;
                    switch(sequence[sequenceIndex])
                    {
                        case 0:
                            phase=6;
                            break;
                        case 1:
                            // The menu opens with Services preselected when services exist,
                            // otherwise with Gift (id 1).
                            context.show(currentScreen=buildMenu(session.hasServices()?0:1));
                            break;
                        case 2:
                            screenId=7;
                            context.show(currentScreen=buildScreen(14));
                            break;
                        case 3:
                            quitApp();
                            break;
                        case 4:
                            context.show(currentScreen=Alert.create(context,5,"Close the application?",new String[]{"No!","Yes"}));
                            break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Advances the phase machine once per call, using the inherited currentTime and shown, and
     * always returns false. Several cases fall through on purpose, so a transition can complete in
     * one call.
     */
    public boolean updateState()
    {
        int next=-1;
        switch(phase)
        {
            case 0:
                // The deadline is set to now, so the fall-through into case 1 passes at once:
                // phase 0 goes straight to 2 in a single call, because next is overwritten from 1
                // to 2.
                phaseDeadline=currentTime;
                next=1;
            case 1:
                if(currentTime>=phaseDeadline)
                {
                    next=2;
                }
                break;
            case 2:
                // The deferred start alert appears only once the canvas is shown, and it is
                // cleared so it appears only once.
                if(shown&&pendingScreen!=null)
                {
                    context.showAlertNow(currentScreen=pendingScreen);
                    pendingScreen=null;
                }
                if(nextIndex!=-1)
                {
                    // A queued move falls through into case 3 with a deadline of now, so it is
                    // committed in the same call and the machine returns to phase 2.
                    phaseDeadline=currentTime;
                    next=3;
                }else
                {
                    break;
                }
            case 3:
                if(currentTime>=phaseDeadline)
                {
                    sequenceIndex=nextIndex;
                    nextIndex=-1;
                    next=2;
                }
                break;
            case 4:
                // Phase 4 uses the same zero-length delay pattern to go to phase 6 in one call.
                phaseDeadline=currentTime;
                next=5;
            case 5:
                if(currentTime>=phaseDeadline)
                {
                    next=6;
                }
                break;
            case 6:
                // Acts on the entry captured in pendingIndex: code 0 starts action 17 with
                // tickToken, which later reaches handleToken and onFinished, and code 4 starts
                // action 10. Then the machine parks in phase 7, where nothing further happens.
                switch(sequence[pendingIndex])
                {
                    case 0:
                        session.doAction(17,tickToken);
                        break;
                    case 4:
                        session.doAction(10,null);
                        break;
                }
                next=7;
                break;
            default:
                break;
        }
        if(next!=-1)
        {
            phase=next;
        }
        return false;
    }
}
