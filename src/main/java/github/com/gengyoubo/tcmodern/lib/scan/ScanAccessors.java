/*
 * Declares accessor interfaces that the legacy runtime binds to Thaumcraft and legacy Minecraft
 * members by name and JVM descriptor. Static lookups, constructors and static calls are obtained
 * with api.accessor(Type.class). Instance views such as Aspects, Stack and Entity are obtained
 * with an extra target object. OriginalScanBridge uses the aspect lookup, list constructor and
 * registration calls to install rules. ScanResearch uses the crafting, result, manager, entity,
 * item and stack members to read scans and original aspects.
 */
package github.com.gengyoubo.tcmodern.lib.scan;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.mla.LegacyConstructor;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;

public final class ScanAccessors {
    private ScanAccessors() {}


    @LegacyType("thaumcraft.api.aspects.Aspect") public interface AspectLookup {
        /**
         * Static lookup of an aspect by tag; OriginalScanBridge treats a null return as an unknown
         * tag and throws.
         */
        @LegacyMethod(name="getAspect", descriptor="(Ljava/lang/String;)Lthaumcraft/api/aspects/Aspect;", isStatic=true)
        LegacyObject find(String tag);
    }

    @LegacyType("thaumcraft.api.aspects.Aspect") public interface Aspect {
        /**
         * Reads an aspect's tag string, which ScanResearch uses as the key in AspectValues.
         */
        @LegacyMethod(name="getTag", descriptor="()Ljava/lang/String;") String tag();
    }

    @LegacyType("thaumcraft.api.aspects.AspectList") public interface AspectsFactory {
        /**
         * Calls the no-argument AspectList constructor, giving an empty list to fill with add.
         */
        @LegacyConstructor(descriptor="()V") LegacyObject create();
    }

    @LegacyType("thaumcraft.api.aspects.AspectList") public interface Aspects {
        /**
         * Adds an amount of one aspect to the bound list; the descriptor returns the list itself.
         */
        @LegacyMethod(name="add", descriptor="(Lthaumcraft/api/aspects/Aspect;I)Lthaumcraft/api/aspects/AspectList;")
        LegacyObject add(LegacyObject aspect, int amount);

        /**
         * Returns the list's aspects as legacy objects; amount reads each one's count, and
         * ScanResearch keeps only positive counts.
         */
        @LegacyMethod(name="getAspects", descriptor="()[Lthaumcraft/api/aspects/Aspect;") LegacyObject[] values();
        @LegacyMethod(name="getAmount", descriptor="(Lthaumcraft/api/aspects/Aspect;)I") int amount(LegacyObject aspect);
    }

    @LegacyType("thaumcraft.common.lib.crafting.ThaumcraftCraftingManager") public interface Crafting {
        /**
         * Static call returning the object tags for a legacy stack; bonus then takes that stack
         * and a list and returns a list.
         */
        @LegacyMethod(name="getObjectTags", descriptor="(Lnet/minecraft/item/ItemStack;)Lthaumcraft/api/aspects/AspectList;", isStatic=true)
        LegacyObject tags(LegacyObject stack);
        @LegacyMethod(name="getBonusTags", descriptor="(Lnet/minecraft/item/ItemStack;Lthaumcraft/api/aspects/AspectList;)Lthaumcraft/api/aspects/AspectList;", isStatic=true)
        LegacyObject bonus(LegacyObject stack, LegacyObject tags);
    }

    @LegacyType("thaumcraft.api.research.ScanResult") public interface ResultFactory {
        /**
         * Builds a scan result from a type byte, id, meta, entity and data string; ScanResearch
         * passes type 1 or 2.
         */
        @LegacyConstructor(descriptor="(BIILnet/minecraft/entity/Entity;Ljava/lang/String;)V")
        LegacyObject create(byte type, int id, int meta, LegacyObject entity, String data);
    }

    @LegacyType("thaumcraft.api.research.ScanResult") public interface Result {
        /**
         * Field views of a scan result, read by field name and descriptor.
         */
        @LegacyField(name="type", descriptor="B") byte type();
        @LegacyField(name="id", descriptor="I") int id();
        @LegacyField(name="meta", descriptor="I") int meta();
        @LegacyField(name="entity", descriptor="Lnet/minecraft/entity/Entity;") LegacyObject entity();
    }

    @LegacyType("thaumcraft.common.lib.research.ScanManager") public interface Manager {
        /**
         * Static checks on a player and a scan result; complete also takes a session string.
         */
        @LegacyMethod(name="hasBeenScanned", descriptor="(Lnet/minecraft/entity/player/EntityPlayer;Lthaumcraft/api/research/ScanResult;)Z", isStatic=true)
        boolean scanned(LegacyObject player, LegacyObject result);
        @LegacyMethod(name="completeScan", descriptor="(Lnet/minecraft/entity/player/EntityPlayer;Lthaumcraft/api/research/ScanResult;Ljava/lang/String;)Z", isStatic=true)
        boolean complete(LegacyObject player, LegacyObject result, String session);
    }

    @LegacyType("thaumcraft.common.Thaumcraft") public interface Thaumcraft {
        /**
         * Reads the static proxy field.
         */
        @LegacyField(name="proxy", descriptor="Lthaumcraft/common/CommonProxy;", isStatic=true) LegacyObject proxy();
    }

    @LegacyType("thaumcraft.api.ThaumcraftApi") public interface Registration {
        /**
         * Static registration of an aspect list for an item stack, or for an entity id with an
         * NBT-condition array.
         */
        @LegacyMethod(name="registerObjectTag", descriptor="(Lnet/minecraft/item/ItemStack;Lthaumcraft/api/aspects/AspectList;)V", isStatic=true)
        void item(LegacyObject stack, LegacyObject tags);
        @LegacyMethod(name="registerEntityTag", descriptor="(Ljava/lang/String;Lthaumcraft/api/aspects/AspectList;[Lthaumcraft/api/ThaumcraftApi$EntityTagsNBT;)V", isStatic=true)
        void entity(String id, LegacyObject tags, LegacyObject[] nbt);
    }

    @LegacyType("net.minecraft.entity.EntityList") public interface EntityFactory {
        /**
         * Static call taking an entity id string and a World and returning an Entity; ScanResearch
         * treats null as a missing entity.
         */
        @LegacyMethod(name="func_75620_a", descriptor="(Ljava/lang/String;Lnet/minecraft/world/World;)Lnet/minecraft/entity/Entity;", isStatic=true)
        LegacyObject create(String id, LegacyObject world);
    }

    @LegacyType("net.minecraft.item.Item") public interface Item {
        /**
         * Static call taking an Item and returning an int, used by ScanResearch as the scan result
         * id.
         */
        @LegacyMethod(name="func_150891_b", descriptor="(Lnet/minecraft/item/Item;)I", isStatic=true) int id(LegacyObject item);
    }

    @LegacyType("net.minecraft.item.ItemStack") public interface Stack {
        /**
         * Bound to a stack, returns its Item.
         */
        @LegacyMethod(name="func_77973_b", descriptor="()Lnet/minecraft/item/Item;") LegacyObject item();
    }

    @LegacyType("thaumcraft.common.items.relics.ItemThaumometer") public interface Thaumometer {
        /**
         * Instance method, so the accessor needs a target; takes stack, world, player and an int
         * and returns a scan result.
         */
        @LegacyMethod(name="doScan", descriptor="(Lnet/minecraft/item/ItemStack;Lnet/minecraft/world/World;Lnet/minecraft/entity/player/EntityPlayer;I)Lthaumcraft/api/research/ScanResult;")
        LegacyObject target(LegacyObject stack, LegacyObject world, LegacyObject player, int kind);
    }

    @LegacyType("net.minecraft.entity.Entity") public interface Entity {
        /**
         * Bound to an entity, reads its World field.
         */
        @LegacyField(name="field_70170_p", descriptor="Lnet/minecraft/world/World;") LegacyObject world();
    }
}
