/*
 * Declares interfaces that map Java methods onto Thaumcraft 4 and Minecraft members by name and
 * JVM descriptor, so TcAspects and TcItemAspects can call them through runtime.accessor. One
 * legacy class is often split over several interfaces. Instance methods are used with
 * runtime.accessor(type, object), while static fields, static methods and constructors are used
 * with runtime.accessor(type) alone. Legacy values cross as LegacyObject, and each descriptor must
 * match the legacy member exactly, so changing a Java signature here means changing its descriptor
 * too.
 */
package github.com.gengyoubo.tcmodern.api.aspect;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.mla.LegacyConstructor;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;

/** MLA accessor definitions shared by aspect integrations. */
public final class TcAspectAccessors {

    private TcAspectAccessors() {}

    @LegacyType("thaumcraft.api.aspects.Aspect")
    public interface Aspect {
        @LegacyMethod(name = "getTag", descriptor = "()Ljava/lang/String;") String tag();

        @LegacyMethod(name = "getColor", descriptor = "()I") int color();

        /** A Minecraft {@code ResourceLocation}, or null. */
        @LegacyMethod(name = "getImage", descriptor = "()Lnet/minecraft/util/ResourceLocation;") LegacyObject image();

        /**
         * TcAspects.read accepts a null array and skips null elements.
         */
        @LegacyMethod(name = "getComponents", descriptor = "()[Lthaumcraft/api/aspects/Aspect;") LegacyObject[] components();
    }

    @LegacyType("net.minecraft.util.ResourceLocation")
    public interface Resource {
        /**
         * TcAspects.read joins namespace and path as "namespace:path", the reverse of the split
         * done in TcAspects.register.
         */
        @LegacyMethod(name = "func_110624_b", descriptor = "()Ljava/lang/String;") String namespace();

        @LegacyMethod(name = "func_110623_a", descriptor = "()Ljava/lang/String;") String path();
    }

    /**
     * Same legacy class as Resource, but used without an instance to build a new resource from the
     * two halves of a texture string.
     */
    @LegacyType("net.minecraft.util.ResourceLocation")
    public interface ResourceFactory {
        @LegacyConstructor(descriptor = "(Ljava/lang/String;Ljava/lang/String;)V") LegacyObject create(String domain, String path);
    }

    @LegacyType("thaumcraft.api.aspects.Aspect")
    public interface Registry {
        /**
         * TcAspects.snapshot casts each value of this static map to LegacyObject and reads it as
         * an Aspect.
         */
        @LegacyField(name = "aspects", descriptor = "Ljava/util/LinkedHashMap;", isStatic = true) LegacyObject aspects();
    }

    @LegacyType("thaumcraft.api.aspects.Aspect")
    public interface AspectFactory {
        /**
         * TcAspects.register passes components and image from AspectLookup and ResourceFactory,
         * and always passes 1 as the last int.
         */
        @LegacyConstructor(descriptor = "(Ljava/lang/String;I[Lthaumcraft/api/aspects/Aspect;Lnet/minecraft/util/ResourceLocation;I)V") LegacyObject create(String tag, int color, LegacyObject[] components, LegacyObject image, int type);
    }

    @LegacyType("thaumcraft.api.aspects.Aspect")
    public interface AspectLookup {
        /**
         * TcAspects.register treats a null result as no such aspect, both to reject a taken tag
         * and to reject an unknown component.
         */
        @LegacyMethod(name = "getAspect", descriptor = "(Ljava/lang/String;)Lthaumcraft/api/aspects/Aspect;", isStatic = true) LegacyObject find(String tag);
    }

    @LegacyType("thaumcraft.api.aspects.AspectList")
    public interface Aspects {
        @LegacyMethod(name = "getAspects", descriptor = "()[Lthaumcraft/api/aspects/Aspect;") LegacyObject[] values();

        @LegacyMethod(name = "getAmount", descriptor = "(Lthaumcraft/api/aspects/Aspect;)I") int amount(LegacyObject aspect);
    }

    @LegacyType("thaumcraft.common.lib.crafting.ThaumcraftCraftingManager")
    public interface Crafting {
        /**
         * TcItemAspects passes the list from tags into bonus and reads only the list that bonus
         * returns.
         */
        @LegacyMethod(name = "getObjectTags", descriptor = "(Lnet/minecraft/item/ItemStack;)Lthaumcraft/api/aspects/AspectList;", isStatic = true) LegacyObject tags(LegacyObject stack);

        @LegacyMethod(name = "getBonusTags", descriptor = "(Lnet/minecraft/item/ItemStack;Lthaumcraft/api/aspects/AspectList;)Lthaumcraft/api/aspects/AspectList;", isStatic = true) LegacyObject bonus(LegacyObject stack, LegacyObject list);
    }

    @LegacyType("net.minecraft.entity.player.EntityPlayer")
    public interface Player {
        @LegacyMethod(name = "func_70005_c_", descriptor = "()Ljava/lang/String;") String name();
    }

    @LegacyType("thaumcraft.common.CommonProxy")
    public interface Proxy {
        @LegacyMethod(name = "getPlayerKnowledge", descriptor = "()Lthaumcraft/common/lib/research/PlayerKnowledge;") LegacyObject knowledge();
    }

    @LegacyType("thaumcraft.common.Thaumcraft")
    public interface Thaumcraft {
        /**
         * This static proxy is the instance for Proxy, whose knowledge() is the instance for
         * Knowledge.
         */
        @LegacyField(name = "proxy", descriptor = "Lthaumcraft/common/CommonProxy;", isStatic = true) LegacyObject proxy();
    }

    @LegacyType("thaumcraft.common.lib.research.PlayerKnowledge")
    public interface Knowledge {
        /**
         * Amounts are Java shorts to match the S in both descriptors, so values must fit in
         * -32768..32767.
         */
        @LegacyMethod(name = "getAspectPoolFor", descriptor = "(Ljava/lang/String;Lthaumcraft/api/aspects/Aspect;)S") short pool(String player, LegacyObject aspect);

        @LegacyMethod(name = "addAspectPool", descriptor = "(Ljava/lang/String;Lthaumcraft/api/aspects/Aspect;S)Z") boolean add(String player, LegacyObject aspect, short amount);
    }
}
