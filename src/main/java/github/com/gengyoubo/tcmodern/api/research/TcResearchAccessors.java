/*
 * Declares accessor interfaces that bind Thaumcraft research classes to Java calls through the
 * mfcl legacy annotations. Each nested interface targets one legacy class, and each member names a
 * field or method with its JVM descriptor; isStatic marks members used without an instance. Per
 * the descriptors, Thaumcraft.proxy yields a CommonProxy, whose getResearchManager (Proxy) yields
 * a ResearchManager handled by Manager.
 */
package github.com.gengyoubo.tcmodern.api.research;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;

/** Thaumcraft research symbols resolved through legacy accessors. */
public final class TcResearchAccessors {
    /**
     * Private so the class is only a holder for the nested interfaces.
     */
    private TcResearchAccessors() {
    }

    @LegacyType("thaumcraft.api.research.ResearchCategories")
    public interface Categories {
        /**
         * Static LinkedHashMap of categories, returned as LegacyObject rather than as a typed map.
         */
        @LegacyField(name = "researchCategories", descriptor = "Ljava/util/LinkedHashMap;", isStatic = true)
        LegacyObject categories();

        @LegacyMethod(name = "getResearch", descriptor =
                "(Ljava/lang/String;)Lthaumcraft/api/research/ResearchItem;", isStatic = true)
        LegacyObject find(String key);
    }

    @LegacyType("thaumcraft.api.research.ResearchCategoryList")
    public interface Category {
        @LegacyField(name = "research", descriptor = "Ljava/util/Map;")
        LegacyObject research();
    }

    @LegacyType("thaumcraft.api.research.ResearchItem")
    public interface Item {
        @LegacyField(name = "key", descriptor = "Ljava/lang/String;") String key();

        /**
         * String array fields are declared with plain Java types, unlike object results, which
         * come back as LegacyObject.
         */
        @LegacyField(name = "parents", descriptor = "[Ljava/lang/String;") String[] parents();

        @LegacyField(name = "parentsHidden", descriptor = "[Ljava/lang/String;") String[] parentsHidden();

        @LegacyField(name = "siblings", descriptor = "[Ljava/lang/String;") String[] siblings();
    }

    @LegacyType("thaumcraft.common.Thaumcraft")
    public interface Thaumcraft {
        @LegacyField(name = "proxy", descriptor = "Lthaumcraft/common/CommonProxy;", isStatic = true)
        LegacyObject proxy();
    }

    @LegacyType("thaumcraft.common.CommonProxy")
    public interface Proxy {
        @LegacyMethod(name = "getResearchManager", descriptor =
                "()Lthaumcraft/common/lib/research/ResearchManager;")
        LegacyObject manager();
    }

    /**
     * Binds the same class as Manager, but only for the static completion check, which takes a
     * player name string instead of a player object.
     */
    @LegacyType("thaumcraft.common.lib.research.ResearchManager")
    public interface Progress {
        @LegacyMethod(name = "isResearchComplete", descriptor =
                "(Ljava/lang/String;Ljava/lang/String;)Z", isStatic = true)
        boolean complete(String playerName, String key);
    }

    @LegacyType("thaumcraft.common.lib.research.ResearchManager")
    public interface Manager {
        /**
         * Instance method, so it needs the manager object from Proxy.manager and a player object.
         */
        @LegacyMethod(name = "completeResearch", descriptor =
                "(Lnet/minecraft/entity/player/EntityPlayer;Ljava/lang/String;)V")
        void complete(LegacyObject player, String key);
    }

    @LegacyType("net.minecraft.entity.player.EntityPlayer")
    public interface Player {
        @LegacyMethod(name = "func_70005_c_", descriptor = "()Ljava/lang/String;")
        String name();
    }
}
