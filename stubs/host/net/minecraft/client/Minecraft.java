/*
 * Stand-in for Minecraft's Minecraft (not the real one): the client, one per process (m_91087_,
 * the last made). It has a game folder, a window of a gui-scaled size (none is opened), a font,
 * options, a keyboard handler, the resources, languages and sounds, and, once it has joined a
 * server, its player and level (and the server, when that is its integrated one). Drawing,
 * render targets and world creation are no-ops; closing the world (m_91399_) leaves the server.
 * m_91152_ shows a screen as the game does: ScreenEvent.Opening on the FORGE bus, whose
 * listeners may replace the screen, then the screen (if any) is initialised with the window's
 * size. A host drives it: joinServer/leaveServer, tick, render, the mouse methods here, the key
 * methods of the keyboard handler and, for using items, the game mode (f_91072_).
 */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemColors;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.sounds.SoundManager;
import net.minecraft.resources.ResourceManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    /** A platform switch passed to render target calls (false: render targets are no-ops). */
    public static final boolean f_91002_ = false;
    private static volatile Minecraft instance;

    /** The game folder. */
    public final File f_91069_;
    public final Font f_91062_ = new Font(id -> null, false);
    public final Options f_91066_ = new Options();
    public final KeyboardHandler f_91068_ = new KeyboardHandler(this);
    /** The client's level; null while not on a server. */
    @Nullable
    public Level f_91073_;
    /** The client's player; null while not on a server. */
    @Nullable
    public LocalPlayer f_91074_;
    /** How the player acts on the world; null while not on a server. */
    @Nullable
    public MultiPlayerGameMode f_91072_;
    /** The screen shown, or null. */
    @Nullable
    public Screen f_91080_;
    private final ResourceManager resourceManager = new ResourceManager();
    private final LanguageManager languageManager = new LanguageManager(resourceManager);
    private final SoundManager soundManager = new SoundManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ItemColors itemColors = new ItemColors();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final WorldOpener worldOpener = new WorldOpener();
    private final Window window;
    private final RenderTarget mainTarget;
    private final int width;
    private final int height;
    private boolean integratedServer;
    @Nullable
    private MinecraftServer server;
    private volatile boolean running = true;

    /**
     * Stand-in only (the game opens a window): a client over that game folder with a window of that
     * gui-scaled size.
     */
    public Minecraft(File gameDirectory, int width, int height) {
        this.f_91069_ = gameDirectory;
        this.width = width;
        this.height = height;
        this.window = new Window(width, height);
        this.mainTarget = new TextureTarget(width, height, true, f_91002_);
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /** Shows the screen (null: none), which ScreenEvent.Opening listeners may replace. */
    public void m_91152_(@Nullable Screen screen) {
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(f_91080_, screen);
            MinecraftForge.EVENT_BUS.post(opening);
            screen = opening.getNewScreen();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, width, height);
        }
    }

    /** Runs the task on the client's thread; the stand-in has only that thread, so it runs now. */
    public void execute(Runnable task) {
        task.run();
    }

    /** Stops the game: the client is no longer running. */
    public void m_91395_() {
        running = false;
    }

    /** Stand-in only (the game ends its loop): whether the client has not been stopped. */
    public boolean isRunning() {
        return running;
    }

    /** Whether the client plays on its own integrated server. */
    public boolean m_91090_() {
        return integratedServer;
    }

    /** The integrated server the client plays on, or null. */
    @Nullable
    public MinecraftServer m_91092_() {
        return server;
    }

    /** What is shown over the screen while the game loads, or null; the stand-in never shows one. */
    @Nullable
    public Object m_91265_() {
        return null;
    }

    public Window m_91268_() {
        return window;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** The render target of the window. */
    public RenderTarget m_91385_() {
        return mainTarget;
    }

    /** Opens worlds; world creation is not modelled (see WorldOpener). */
    public WorldOpener m_231466_() {
        return worldOpener;
    }

    /**
     * Reloads the resources; the stand-in reads them from the class path when asked, so there is
     * nothing to reload: the future is already complete.
     */
    public CompletableFuture<Void> m_91391_() {
        return CompletableFuture.completedFuture(null);
    }

    /** Closes the world the client plays in: it leaves the server (leaveServer). */
    public void m_91399_() {
        leaveServer();
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public LanguageManager m_91102_() {
        return languageManager;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    /**
     * Stand-in only (the game connects and logs in): joins the server as the client of that server
     * player, the integrated server's own client or (integrated false) as if over the network. The
     * client gets its level and LocalPlayer first, then the server logs the player in
     * (PlayerList.join), so what the server sends at login reaches this client.
     */
    public void joinServer(MinecraftServer server, ServerPlayer player, boolean integrated) {
        integratedServer = integrated;
        this.server = integrated ? server : null;
        f_91073_ = new Level(true);
        f_91074_ = new LocalPlayer(player);
        f_91072_ = new MultiPlayerGameMode(this);
        server.m_6846_().join(player);
    }

    /**
     * Stand-in only (the game disconnects): posts ClientPlayerNetworkEvent.LoggingOut, then drops
     * the player and the level; the screen stays. The server keeps its player.
     */
    public void leaveServer() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        f_91074_ = null;
        f_91072_ = null;
        f_91073_ = null;
        integratedServer = false;
        server = null;
    }

    /** Stand-in only (the game ticks 20 times a second): TickEvent.ClientTickEvent START, the screen's tick, END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * Stand-in only (the game draws frames): draws a frame of the screen with the mouse there,
     * then posts ScreenEvent.Render.Post; nothing is drawn, but the code runs.
     */
    public void render(int mouseX, int mouseY) {
        render(new GuiGraphics(), mouseX, mouseY);
    }

    /** Stand-in only: draws the frame as render(mouseX, mouseY) does, into the given graphics. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY) {
        Screen screen = f_91080_;
        if (screen != null) {
            ForgeHooksClient.drawScreen(screen, graphics, mouseX, mouseY, 0F);
        }
    }

    /**
     * Stand-in only (the game's mouse handler): presses the button (0 left, 1 right) at the
     * gui-scaled point; ScreenEvent.MouseButtonPressed.Pre first, the screen's m_6375_ unless that
     * is canceled. Returns whether the click was used; without a screen it is not.
     */
    public boolean mouseClick(double mouseX, double mouseY, int button) {
        Screen screen = f_91080_;
        if (screen == null) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, mouseX, mouseY, button))) {
            return true;
        }
        return screen.m_6375_(mouseX, mouseY, button);
    }

    /** Stand-in only (the game's mouse handler): releases the button there. */
    public boolean mouseRelease(double mouseX, double mouseY, int button) {
        return f_91080_ != null && f_91080_.m_6348_(mouseX, mouseY, button);
    }

    /** Stand-in only (the game's mouse handler): moves the mouse by (dragX, dragY) to there with the button held. */
    public boolean mouseDrag(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return f_91080_ != null && f_91080_.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /** Stand-in only (the game's mouse handler): turns the wheel there (positive: up). */
    public boolean mouseScroll(double mouseX, double mouseY, double delta) {
        return f_91080_ != null && f_91080_.m_6050_(mouseX, mouseY, delta);
    }
}
