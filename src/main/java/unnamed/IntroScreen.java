/*
 * Runs a three-stage splash sequence: two images centred on white, then a black cover screen with
 * a random quote along the bottom. begin lays out the quote, queues this object as both the
 * canvas's back and current scene, and starts the clock. update moves to the next stage once that
 * stage's duration has passed, and FIRE moves on at once. Stepping past the cover stops the clock
 * and does what exitMode asks. loadImages must run before the first draw, since draw uses the
 * images directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen implements Drawable, GameScene {
    /**
     * Milliseconds each stage lasts, looked up as stage - 1: 2000 for the first image, 2000 for
     * the second, 1000 for the cover.
     */
    public static final int[] stageDurations = {2000, 2000, 1000};
    /**
     * begin shows one of these under the cover, picking its index with
     * GameUtil.nextInt(quotes.length).
     */
    public static String[] quotes = {
            "Аррргх!",
            "Мойте длани перед едой.",
            "Пищевая Пирамида: Стратег, Генералы, Менторы, Легионеры, Курицы.",
            "Пир Войны ждет своих кулинаров.",
            "Большое и с зубами – Ментор. Огромное и с Ментором в зубах – Генерал.",
            "Армия делает боевую акулу из жалкого поедателя брюквы.",
            "www.game-site.example – кулинарная книга каждого Стратега.",
            "Все люди сделаны из одного теста.",
            "У Стратега сводит живот от людской черствости.",
            "Менторы сражаются, не щадя живота.",
            "Время выпалывать баобабы, и время их сажать.",
            "Здесь должна была быть цитата из Ницше.",
            "Взрослая версия заставки есть на www.game-site.example",
            "Разрушить все, что создано. Съесть то, что осталось.",
            "Фрактосы сильны в толпе друзей.",
            "Аркусы метко и далеко стреляют.",
            "Велосы бегают быстрее всех.",
            "Виндикторы мстят врагу за каждый удар.",
            "Сальтосы перемещаются прыжками.",
            "Инвизоры скрывают от врага свое количество.",
            "Импульсоры сдвигают отряд врага.",
            "Катафракты сильны, когда не двигаются.",
            "Атлетосы перетягивают врага на себя.",
            "Аконитосы поражают врага ядом.",
            "Статоры парализуют врагов ударами.",
            "Новые войска набираются из пленников.",
            "Каждый поверженный Легионер приносит Стратегу опыт.",
            "Голодный Стратег получает меньше опыта в бою.",
            "Когда голод невыносим, Стратег утоляет его пленниками.",
            "Менторы помогают Стратегу своими знаниями.",
            "Менторы порой едят Легионеров, восстанавливая здоровье.",
            "Менторы поедают тела врагов, восстанавливая здоровье.",
            "Менторы получают динарии за службу.",
            "Генералы помогают Стратегу управлять войсками.",
            "Генералы едят Легионеров и Менторов, восстанавливая здоровье.",
            "Генералы поедают тела врагов, восстанавливая здоровье.",
            "Генералы получают динарии за службу.",
            "Когда казна пуста, Менторы и Генералы не идут в бой.",
            "В тайных углах этого мира скрыто множество сокровищ.",
            "Стратег не подчиняется никому, кроме собственных Капризов.",
            "Сила Стратега растет вместе с его уровнем.",
            "Каждый Стратег уникален в своих умениях.",
            "Когда планета разорена, Стратег перемещается на следующую.",
            "Тебя ждут бои с другими Стратегами.",
            "В будущем ты сможешь владеть целыми мирами.",
            "Только утратив все до конца, ты обретаешь полную свободу.",
            "Голод - лучшая приправа к пище.",
            "Аппетит приходит во время еды. ",
            "Всякий есть что он есть.",
            "Не откладывай до ужина того, что можешь съесть за обедом.",
            "Все грибы съедобны, но некоторые только раз в жизни.",
            "Много есть вредно, а мало – скучно.",
            "Вкус - это способность оценить не пробуя.",
            "Око за око, зуб за зуб."};

    /**
     * Stages count from 1, so that stage - 1 indexes stageDurations.
     */
    static final int STAGE_LOGO          = 1;
    static final int STAGE_OPSOS         = 2;
    static final int STAGE_COVER         = 3;

    /**
     * When the current stage began; update measures the stage's elapsed time from it.
     */
    public long stageStartTime;
    public int stage;
    public WrappedText quotePanel;
    /**
     * Pixel height of the wrapped quote, so draw can start it that far above the bottom edge.
     */
    public int textHeight;
    public Image coverImage;
    public Image rmeBigImage;
    public Image stratBigImage;
    /**
     * Cleared once the sequence is left, so update no longer advances stages.
     */
    public boolean timerActive;
    /**
     * 0 starts the midlet, 1 sends request 1407000 before quitting, 2 quits, and any other value
     * leaves the cover showing.
     */
    public int exitMode;

    public IntroScreen() {
        stage = STAGE_LOGO;
    }

    public final void begin(int exitMode) {
        this.exitMode = exitMode;

        quotePanel = new WrappedText();
        int randomQuote = GameUtil.nextInt(quotes.length);
        CharStream message = new CharStream();
        message.addText(quotes[randomQuote], true);
        // The quote is wrapped to the full screen width; its height is then lines times line
        // height, e.g. 3 lines of 14 px give 42.
        quotePanel.layout(message, GameClient.screenRect.width, 1, GameClient.font);
        textHeight = quotePanel.lines.length * quotePanel.lineHeight;

        stageStartTime = System.currentTimeMillis();
        timerActive = true;

        // A repeat call after the sequence has ended finds stage still at the cover and zeroes the
        // start time, so the first update sees at least 1000 ms elapsed and exits again. Any
        // earlier stage restarts from the first image.
        if (stage >= STAGE_COVER) {
            stageStartTime = 0;
        }
        else {
            stage = STAGE_LOGO;
        }

        GameClient.gameCanvas.resetScenes();
        // Queued as both the back and the scene, so this object is updated and drawn, and gets the
        // keys.
        GameClient.gameCanvas.queuedBack = this;
        GameClient.gameCanvas.queuedScene = this;
        GameClient.gameCanvas.suspendRendering();
    }

    public final void loadImages() {
        try {
            coverImage = Image.createImage("/Data/All/Cover.png");
            rmeBigImage = Image.createImage("/Data/All/rme_big.png");
            stratBigImage = Image.createImage("/Data/All/strat_big.png");
        } catch (Exception ex) { }
    }

    /**
     * Starts the next stage's clock; called both by the timer and by FIRE.
     */
    private void advanceStage() {
        stageStartTime = System.currentTimeMillis();
        stage++;
        // Only stepping past the cover ends the sequence; the stage is held at the cover so draw
        // keeps showing it.
        if (stage == STAGE_COVER + 1) {
            stage = STAGE_COVER; // still will be the last one
            timerActive = false;
            switch (exitMode) {
                // The two first-stage images are no longer drawn, so they are dropped; the midlet
                // starts without the quit below.
                case 0:
                    rmeBigImage = null;
                    stratBigImage = null;
                    GameClient.gameCanvas.queuedBack = null;
                    GameClient.startMidlet();
                    return;
                case 1:
                    // Disables MessageBox first, whose updateMessage and drawMessage then return
                    // at once, then sends the request and falls through to quit.
                    MessageBox.enabled = false;
                    GameClient.waitForServer();
                    GameClient.writeRequestCode(1407000);
                    GameClient.exchangeRequest();
                    break;
                case 2:
                    break;
                default:
                    // Leaves the cover on screen with the clock stopped.
                    return;
            }
            GameClient.game.quit();
        }
    }

    // ========================================================================
    // Drawable.update and GameScene implementation
    // ========================================================================

    public void update() {
        if (timerActive) {
            // E.g. a second stage begun at 5000 ms advances on the first update at or after 7000
            // ms.
            if (System.currentTimeMillis() - stageStartTime >= stageDurations[stage - 1]) {
                advanceStage();
            }
        }
    }

    public void onFirePressed() {
        // Cuts the current stage short; on the cover this runs the exit at once.
        advanceStage();
    }

    public void onDownPressed() {}
    public void onUpPressed() {}
    public void onLeftPressed() {}
    public void onRightPressed() {}
    public void onLeftReleased() {}
    public void onSoftLeft() {}
    public void onSoftRight() {}
    public void onRightReleased() {}
    public void onUpReleased() {}
    public void onDownReleased() {}

    // ========================================================================
    // GameScene.render and Drawable.draw implementation
    // ========================================================================

    public void render(Graphics g) {
    }

    public void draw(Graphics g) {
        // The first two stages each centre their image on a white screen and draw nothing else.
        if (stage == STAGE_LOGO) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, GameClient.screenRect.width, GameClient.screenRect.height);
            g.drawImage(
                    rmeBigImage,
                    GameClient.screenRect.width / 2 - rmeBigImage.getWidth() / 2,
                    GameClient.screenRect.height / 2 - rmeBigImage.getHeight() / 2,
                    0);
            return;
        }
        if (stage == STAGE_OPSOS) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, GameClient.screenRect.width, GameClient.screenRect.height);
            g.drawImage(
                    stratBigImage,
                    GameClient.screenRect.width / 2 - stratBigImage.getWidth() / 2,
                    GameClient.screenRect.height / 2 - stratBigImage.getHeight() / 2,
                    0);
            return;
        }
        g.setColor(0x000000);
        g.fillRect(0, 0, GameClient.screenRect.width, GameClient.screenRect.height);
        // A cover taller than the screen is drawn from the top so that its top stays in view. E.g.
        // a 400 px cover on a 320 px screen is drawn at y = 0, while a 200 px cover is centred at
        // y = 60.
        if (coverImage.getHeight() > GameClient.screenRect.height) {
            g.drawImage(
                    coverImage,
                    GameClient.screenRect.width / 2 - coverImage.getWidth() / 2,
                    0,
                    0);
        }
        else {
            g.drawImage(
                    coverImage,
                    GameClient.screenRect.width / 2 - coverImage.getWidth() / 2,
                    GameClient.screenRect.height / 2 - coverImage.getHeight() / 2,
                    0);
        }
        // The quote's band starts textHeight above the bottom, so its last line ends at the
        // screen's bottom edge, over the cover.
        quotePanel.draw(g, 0, GameClient.screenRect.height - textHeight,
                GameClient.screenRect.width, GameClient.screenRect.height,
                0, 0, GameClient.font);
        // Leaves white as the current colour for whatever is drawn after this.
        g.setColor(0xFFFFFF);
    }
}
