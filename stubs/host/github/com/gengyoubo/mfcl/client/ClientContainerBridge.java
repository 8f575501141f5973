/*
 * Stand-in for MFCL's client bridge (not the real MFCL): it shows legacy GUI screens on the modern
 * client. The legacy Minecraft stand-in's displayGuiScreen hands each legacy screen to display,
 * which shows a HostedScreen around it through Minecraft.m_91152_ (so ScreenEvent.Opening fires as
 * in the game); a null screen closes a hosted screen. The hosted screen makes its legacy screen the
 * legacy client's current screen (field_71462_r) with the legacy player of the modern one
 * (thePlayer), sizes it to its own gui-scaled size (field_146294_l, field_146295_m through
 * setWorldAndResolution, which runs initGui) and forwards tick (updateScreen), drawing
 * (drawScreen), mouse presses and releases (mouseClicked, mouseMovedOrUp) and keys (keyTyped,
 * with legacy key codes) to the legacy screen's own members. Legacy screens are reached by
 * reflection: their classes live in the runtime's own class loader.
 */
package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.api.MfclApi;
import github.com.gengyoubo.mfcl.standin.StandInRuntime;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class ClientContainerBridge {
    /** GLFW key codes and the legacy (LWJGL 2) codes legacy screens know them by; others are 0. */
    private static final Map<Integer, Integer> LEGACY_KEYS = Map.of(
            GLFW.GLFW_KEY_ESCAPE, 1, GLFW.GLFW_KEY_BACKSPACE, 14, GLFW.GLFW_KEY_ENTER, 28,
            GLFW.GLFW_KEY_E, 18, GLFW.GLFW_KEY_UP, 200, GLFW.GLFW_KEY_LEFT, 203,
            GLFW.GLFW_KEY_RIGHT, 205, GLFW.GLFW_KEY_DOWN, 208);

    private ClientContainerBridge() {}

    /**
     * Shows the legacy screen on the modern client in a HostedScreen; null closes the hosted
     * screen shown (a modern screen stays). Returns false when there is no modern client.
     */
    public static boolean display(Object legacyScreen) {
        Minecraft client = Minecraft.m_91087_();
        if (client == null) {
            return false;
        }
        if (legacyScreen != null) {
            client.m_91152_(new HostedScreen(legacyScreen));
        } else if (client.f_91080_ instanceof HostedScreen) {
            client.m_91152_(null);
        }
        return true;
    }

    /** A modern screen showing one legacy GUI screen. */
    public static final class HostedScreen extends Screen {
        private final Object legacy;

        HostedScreen(Object legacy) {
            super(Component.m_237119_());
            this.legacy = legacy;
        }

        @Override
        protected void m_7856_() {
            Object client = legacyClient();
            set(client, "field_71462_r", legacy);
            if (f_96541_.f_91074_ != null) {
                MfclApi.runtime().ifPresent(runtime -> set(client, "thePlayer",
                        runtime.withPlayer(f_96541_.f_91074_, StandInRuntime::unwrap)));
            }
            call("setWorldAndResolution", new Class<?>[] {client.getClass(), int.class, int.class},
                    client, f_96543_, f_96544_);
        }

        @Override
        public void m_86600_() {
            call("updateScreen", new Class<?>[0]);
        }

        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            call("drawScreen", new Class<?>[] {int.class, int.class, float.class}, mouseX, mouseY, partialTick);
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            call("mouseClicked", new Class<?>[] {int.class, int.class, int.class}, (int) mouseX, (int) mouseY, button);
            return true;
        }

        @Override
        public boolean m_6348_(double mouseX, double mouseY, int button) {
            call("mouseMovedOrUp", new Class<?>[] {int.class, int.class, int.class}, (int) mouseX, (int) mouseY, button);
            return true;
        }

        @Override
        public boolean m_7933_(int key, int scanCode, int modifiers) {
            call("keyTyped", new Class<?>[] {char.class, int.class}, '\0', LEGACY_KEYS.getOrDefault(key, 0));
            return true;
        }

        @Override
        public boolean m_5534_(char character, int modifiers) {
            call("keyTyped", new Class<?>[] {char.class, int.class}, character, 0);
            return true;
        }

        /** The legacy client singleton of the runtime the legacy screen belongs to. */
        private Object legacyClient() {
            try {
                Class<?> type = Class.forName("net.minecraft.client.Minecraft", true, legacy.getClass().getClassLoader());
                return type.getMethod("func_71410_x").invoke(null);
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("No legacy client for " + legacy, failure);
            }
        }

        private static void set(Object target, String field, Object value) {
            try {
                target.getClass().getField(field).set(target, value);
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("Cannot set legacy " + field, failure);
            }
        }

        private void call(String name, Class<?>[] types, Object... arguments) {
            try {
                Method method = legacy.getClass().getMethod(name, types);
                method.invoke(legacy, arguments);
            } catch (InvocationTargetException failure) {
                if (failure.getCause() instanceof RuntimeException unchecked) throw unchecked;
                throw new IllegalStateException(name + " failed in " + legacy, failure.getCause());
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("No legacy " + name + " on " + legacy, failure);
            }
        }

        @Override
        public String toString() {
            return "HostedScreen[" + legacy.getClass().getName() + "]";
        }
    }
}
