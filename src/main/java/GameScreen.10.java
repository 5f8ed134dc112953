import com.nokia.mid.ui.FullCanvas;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameScreen extends FullCanvas implements Runnable {
    public int comboCount;
    public boolean inSubScreen;
    public int blinkTimer2;
    public int frameDelay2;
    public int drawOffset;
    public int menuIndex;
    private int hintTimer;
    public int cursor;
    public int hintIndex;
    public boolean gameOver2;
    public int energy;
    public int menuCount1;
    public int fireRate;
    public boolean entered;
    private Dragon dragon;
    public boolean isCollided;
    public boolean isLocked;
    public int lastKey;
    public byte[] saveData;
    public int level;
    public boolean autoSwitch;
    public boolean ignoreHit;
    public boolean inConfirm;
    public int state;
    protected final Font font;
    public boolean isCrit;
    public int bossIndex;
    public Sprite player;
    public boolean dragReleased;
    public int chargeTicks;
    protected static final String[] levelNames = new String[] { "菜单", "关卡 1", "关卡 2", "关卡 3" };
    public boolean isGameOver;
    public boolean finished;
    protected int savedLevel;
    public String[] helpItems;
    public boolean chargeHeld;
    public String registrationCode;
    public boolean exitRequested;
    public String purchaseCodeA;
    public String message;
    public boolean isLoading;
    public boolean fireLatched;
    int coordY;
    public boolean UP;
    public boolean LEFT;
    public boolean RIGHT;
    public boolean DOWN;
    public boolean attacking;
    public int[] values;

    protected void keyRepeated(int code) {
    }

    protected void keyReleased(int keyCode) {
        switch (keyCode) {
            case -5:
            case '5':
                chargeHeld = false;
                fireLatched = false;
                dragReleased = true;
                chargeTicks = 0;
                break;
            case -4:
            case '6':
                RIGHT = false;
                break;
            case -3:
            case '4':
                LEFT = false;
                break;
            case -2:
            case '8':
                DOWN = false;
                break;
            case -1:
            case '2':
                UP = false;
                break;
            case '1':
                autoSwitch = false;
                break;
            case '3':
                attacking = false;
                break;
        }

        energy = 16;
    }

    private void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case '2':
                cursor--;
                if (cursor == 0) cursor = 7;
                break;
            case -2:
            case '8':
                cursor++;
                if (cursor == 8) cursor = 1;
                break;
            case 53:
            case -6:
            case -5:
                activateSelection();
                break;
            case -7:
                if (state == 2) isCrit = false;
                break;
        }
    }

    private void handleGameKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case '2':
                cursor--;
                if (cursor == -1) cursor = 7;
                break;
            case -2:
            case '8':
                cursor++;
                if (cursor == 8) cursor = 0;
                break;
            case 53:
            case -6:
            case -5:
                System.out.println("111");
                activateSelection();
                System.out.println("222");
                break;
            case -7:
                playTrack(bossIndex);
                entered = false;
                break;
        }
    }

    private void activateSelection() {
        if (cursor == 0) {
            entered = false;
            playTrack(bossIndex);
        } else if (cursor == 1) {
            openPauseMenu();
        } else if (cursor == 2) {
            lastKey = 0;
            isLocked = true;
        } else if (cursor == 3) {
            hintTimer = 0;
            menuIndex = state;
            state = 6;
        } else if (cursor == 4) {
            menuIndex = state;
            state = 8;
        } else if (cursor == 5) {
            comboCount = 0;
            inConfirm = true;
        } else if (cursor == 6) {
            menuIndex = state;
            state = 7;
        } else if (cursor == 7) {
            if (state == 2) {
                stopTrack();
                dragon.destroyApp(false);
                dragon.notifyDestroyed();
            } else {
                returnToMenu();
            }
        }
    }

    private void openPauseMenu() {
        menuCount1 = 0;
        isCollided = true;
    }

    private void returnToMenu() {
        state = 2;
        isLoading = true;
    }

    private void updateSoftKeys() {
        switch (state) {
            case 2:
                if (isCrit) {
                    if (inConfirm) setLabels("更改", "返回");
                    else setLabels("选择", "返回");
                } else {
                    setLabels("菜单", "开始");
                }
                break;
            case 3:
                if (entered) {
                    if (inConfirm) setLabels("更改", "返回");
                    else if (isCollided || isLocked || gameOver2) setLabels("选择", "返回");
                    else setLabels("选择", inSubScreen ? null : "返回");
                } else {
                    setLabels(null, inSubScreen ? "菜单" : null);
                }
                break;
            case 4:
                if (entered) {
                    if (inConfirm) setLabels("更改", "返回");
                    else setLabels("选择", "返回");
                } else {
                    if (hintIndex > 10) {
                        if (finished) setLabels("结语", "菜单");
                        else setLabels("下一关", "菜单");
                    } else setLabels("略过", "菜单");
                }
                break;
            case 6:
            case 7:
            case 8:
                setLabels(null, "返回");
                break;
            case 1:
                setLabels(null, null);
                break;
        }
    }

    protected void keyPressed(int keyCode) {
        switch (state) {
            case 1:
                repaint();
                break;
            case 2:
                if (isLocked || inConfirm || isCollided || gameOver2) {
                    if (isCollided) {
                        handlePauseKey(keyCode);
                    } else if (isLocked) {
                        handleShopKey(keyCode);
                    } else if (gameOver2) {
                        handleItemKey(keyCode);
                    } else {
                        handleOptionKey(keyCode);
                    }
                } else if (keyCode == -7 && !isCrit) {
                    openPauseMenu();
                    isCrit = true;
                    cursor = 1;
                } else if (!isCrit) {
                    if (keyCode == -6) isCrit = true;
                } else {
                    handleMenuKey(keyCode);
                }
                break;
            case 3:
                if (player.stock > 0) {
                    if (keyCode == 35) {
                        state = 778;
                        repaint();
                    }
                }

                if (entered) {
                    if (isLocked || inConfirm || isCollided || gameOver2) {
                        if (isCollided) {
                            handlePauseKey(keyCode);
                        } else if (isLocked) {
                            handleShopKey(keyCode);
                        } else if (gameOver2) {
                            handleItemKey(keyCode);
                        } else {
                            handleOptionKey(keyCode);
                        }
                    } else if (inSubScreen) {
                        handleMenuKey(keyCode);
                    } else {
                        handleGameKey(keyCode);
                    }
                } else {
                    energy = keyCode;
                    switch (keyCode) {
                        case -1:
                        case '2':
                            UP = true;
                            break;
                        case -2:
                        case '8':
                            DOWN = true;
                            break;
                        case -3:
                        case '4':
                            LEFT = true;
                            break;
                        case -4:
                        case '6':
                            RIGHT = true;
                            break;
                        case 49:
                            autoSwitch = true;
                            break;
                        case 53:
                        case -5:
                            chargeHeld = true;
                            break;
                        case 51:
                            attacking = true;
                            break;
                        case -7:
                            stopTrack();
                            entered = true;
                            if (inSubScreen) cursor = 1;
                            else cursor = 0;
                            break;
                    }
                }
                break;
            case 4:
                if (entered) {
                    System.out.println("11111");

                    if (!isLocked && !inConfirm && !isCollided && !gameOver2) {
                        System.out.println("22222");
                        handleGameKey(keyCode);
                    } else {
                        if (isCollided) {
                            System.out.println("333333");
                            handlePauseKey(keyCode);
                        } else if (isLocked) {
                            System.out.println("4444444");
                            handleShopKey(keyCode);
                        } else if (gameOver2) {
                            handleItemKey(keyCode);
                        } else {
                            handleOptionKey(keyCode);
                        }
                    }
                } else {
                    if (keyCode == -7 && drawOffset != 0) {
                        stopTrack();
                        entered = true;
                        cursor = 0;
                    }
                    energy = keyCode;
                    ignoreHit = true;
                }
                break;
            case 6:
                handleScrollKey(keyCode);
                break;
            case 7:
            case 8:
                if (keyCode == -7 || keyCode == -5) {
                    state = menuIndex;
                }
                break;
            case 777:
                // '#' sends the registration message; when that fails, or on any other key, a new game starts
                if (keyCode == '#' && sendSms(registrationCode, purchaseCodeA)) {
                    state = 3;
                    drawOffset = -1;
                    playTrack(1);
                    blinkTimer2++;
                    drawOffset++;
                    repaint();
                    pause(100);
                } else {
                    playTrack(6);
                    player.counter = 0;
                    player.active = true;
                    insertScore();
                    saveProgress(1);
                    spawnPlayerEffect(8, 8, 1, 3);
                    spawnPlayerEffect(-3, -6, 1, 4);
                    spawnPlayerEffect(7, -12, 3, 4);
                    spawnPlayerEffect(-9, 5, 4, 3);
                    spawnPlayerEffect(5, -13, 5, 4);
                    spawnPlayerEffect(-5, -15, 6, 3);
                    spawnPlayerEffect(10, 13, 6, 4);
                    spawnPlayerEffect(-15, 15, 7, 4);
                    spawnPlayerEffect(2, 2, 8, 3);
                    spawnPlayerEffect(-2, -1, 9, 4);
                    state = 2;
                    repaint();
                }

                if (keyCode == '*') {
                    playTrack(6);
                    player.counter = 0;
                    player.active = true;
                    insertScore();
                    saveProgress(1);
                    spawnPlayerEffect(8, 8, 1, 3);
                    spawnPlayerEffect(-3, -6, 1, 4);
                    spawnPlayerEffect(7, -12, 3, 4);
                    spawnPlayerEffect(-9, 5, 4, 3);
                    spawnPlayerEffect(5, -13, 5, 4);
                    spawnPlayerEffect(-5, -15, 6, 3);
                    spawnPlayerEffect(10, 13, 6, 4);
                    spawnPlayerEffect(-15, 15, 7, 4);
                    spawnPlayerEffect(2, 2, 8, 3);
                    spawnPlayerEffect(-2, -1, 9, 4);
                    state = 2;
                    repaint();
                }

                repaint();
                break;
            case 778:
                // '#' sends the purchase message; on success the stock grows by 9, up to 19
                if (keyCode == '#' && sendSms(registrationCode, message)) {
                    player.stock += 9;
                    if (player.stock > 19) {
                        player.stock = 19;
                    }
                    state = 3;
                    playTrack(1);
                    blinkTimer2++;
                    drawOffset++;
                    repaint();
                    pause(100);
                    repaint();
                } else {
                    state = 3;
                    playTrack(1);
                    blinkTimer2++;
                    drawOffset++;
                    repaint();
                    pause(100);
                    repaint();
                }

                if (keyCode == '*') {
                    state = 3;
                    playTrack(1);
                    blinkTimer2++;
                    drawOffset++;
                    repaint();
                    pause(100);
                }
                break;
        }

    }

    private void handlePauseKey(int keyCode) {
        switch (keyCode) {
            case '5':
            case -6:
            case -5:
                System.out.println("9999999");
                saveData[2] = (byte) menuCount1;
                saveProgress(0);
                state = 3;
                entered = false;
                isCollided = false;
                isGameOver = true;
                break;
            case '8':
            case -2:
            case '2':
            case -1:
                if (menuCount1 == 0) menuCount1 = 1;
                else menuCount1 = 0;
                break;
            case -7:
                isCollided = false;
                break;
        }
    }

    private void handleShopKey(int keyCode) {
        switch (keyCode) {
            case -7:
                isLocked = false;
                break;
            case '5':
            case -6:
            case -5:
                System.out.println("888888");
                saveData[2] = (byte) lastKey;
                saveProgress(0);
                isLocked = false;
                gameOver2 = true;
                fireRate = 0;
                break;
            case '8':
            case -2:
            case '2':
            case -1:
                if (lastKey == 0) lastKey = 1;
                else lastKey = 0;
                break;
        }
    }

    private void handleItemKey(int keyCode) {
        byte limit;

        if (saveData[2] == 0) limit = saveData[0];
        else limit = saveData[3];

        switch (keyCode) {
            case '2':
            case -1:
                fireRate--;
                if (fireRate == -1) {
                    fireRate = limit;
                }
                break;
            case '8':
            case -2:
                fireRate++;
                if (fireRate == limit + 1) {
                    fireRate = 0;
                }
                break;
            case '5':
            case -6:
            case -5:
                if (fireRate > 0) {
                    System.out.println("343434");
                    state = 3;
                    exitRequested = true;
                    entered = false;
                }
                gameOver2 = false;
                break;
            case -7:
                gameOver2 = false;
                break;
        }
    }

    private void handleOptionKey(int keyCode) {
        switch (keyCode) {
            case -7:
                inConfirm = false;
                saveProgress(0);
                break;
            case '5':
            case -6:
            case -5:
                switch (comboCount) {
                    case 0:
                        inConfirm = false;
                        saveProgress(0);
                        break;
                    case 1:
                        saveData[1] = (byte) (1 - saveData[1]);

                        if (state == 2) {
                            if (saveData[1] == 1) playTrack(0);
                            else stopTrack();
                        } else {
                            if (saveData[1] == 1) bossIndex = level;
                            else bossIndex = -1;
                        }
                        break;
                }
                break;
            case '8':
            case -2:
            case '2':
            case -1:
                if (comboCount == 1) {
                    comboCount = 0;
                } else {
                    comboCount = 1;
                }
                break;
        }
    }

    private void handleScrollKey(int keyCode) {

        int visibleRows = (coordY - 20) / (font.getHeight() + 1);

        switch (keyCode) {
            case -1:
            case '2':
                if (hintTimer > 0) {
                    hintTimer--;
                    repaint();
                }
                break;
            case -2:
            case '8':
                if (hintTimer < helpItems.length - visibleRows) {
                    hintTimer++;
                    repaint();
                }
                break;
            case -7:
            case -5:
                state = menuIndex;
                break;
        }
    }

    // Sends a text message; true only when it was sent and the connection closed cleanly
    public boolean sendSms(String address, String ver) {
        MessageConnection msgConn = null;
        boolean result = true;

        try {
            String url = new StringBuffer().append("sms://").append(address).toString();
            msgConn = (MessageConnection) Connector.open(url);

            TextMessage msg = (TextMessage) msgConn.newMessage(MessageConnection.TEXT_MESSAGE);

            msg.setAddress(url);
            msg.setPayloadText(ver);
            msgConn.send(msg);
        } catch (Throwable t) {
            result = false;
        }
        if (msgConn != null) {
            try {
                msgConn.close();
                return result;
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

}
