/*
 * Defines a test item that fires a ray from the user's eye and reports how one of several clipping
 * strategies compares with a plain level clip. The selected strategy is a Mode kept in the stack's
 * tag under "mode"; using the item while player.m_6144_() is true advances that mode instead of
 * firing. Each shot runs the selected Mode's clipper and clipActual over the same segment, then
 * sends chat lines with both hit types and locations and an error value comparing them. Most
 * private clip helpers forward to LodRaycasts with fixed extra arguments.
 */
package net.mellalor.shaolib.test;

import com.verr1.controlcraft.utils.SerializeUtils;
import com.verr1.controlcraft.utils.Serializer;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function4;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.mellalor.shaolib.api.LodRaycasts;

import org.jetbrains.annotations.NotNull;
import org.valkyrienskies.core.api.ships.Ship;

public class RaycastGun extends Item {

    /**
     * Each constant bundles the clip function used when the gun fires in that mode; declaration
     * order is also the order cycle() steps through.
     */
    enum Mode{
        PRECISE((level, start, end, includeFluids) -> clipActual(level, start, end, includeFluids)),
        SHIP((level, start, end, includeFluids) -> clipWithShips(level, start, end, includeFluids)),
        ACTUAL_OR_CACHED((level, start, end, includeFluids) -> clipActualOrCached(level, start, end, includeFluids)),
        ACTUAL_OR_CACHED_AND_CHECKED((level, start, end, includeFluids) -> clipActualOrCachedAndCorrected(level, start, end, includeFluids)),
        PURELY_CACHED((level, start, end, includeFluids) -> clipPurelyCached(level, start, end, includeFluids));

        final Function4<Level, Vec3, Vec3, Boolean, BlockHitResult> clipper;

        Mode(Function4<Level, Vec3, Vec3, Boolean, BlockHitResult> clipper){
            this.clipper = clipper;
        }

        /**
         * Wraps around: from PURELY_CACHED, the last of the five, (4 + 1) % 5 = 0 gives PRECISE
         * again.
         */
        public Mode cycle(){
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /**
     * Converts a Mode to and from the tag kept under the "mode" key, so the selection stays on the
     * stack between uses.
     */
    private static final Serializer<Mode> MODE_SERIALIZER = SerializeUtils.ofEnum(Mode.class);

    /**
     * Scales the view vector into the ray's end point, so a unit-length view vector gives a ray
     * 1000 blocks long.
     */
    private static double CLIP_RANGE = 1000;

    public RaycastGun(Properties property) {
        super(property
                .m_41487_(1)
        );
    }

    /**
     * Either switches mode and reports success with the held stack, or fires one comparison shot
     * and returns whatever the parent Item returned.
     */
    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level,
                                                               @NotNull Player player,
                                                               @NotNull InteractionHand hand) {
        // Mode switching returns before the parent is called, so no shot is fired on the same use.
        if(player.m_6144_()){
            cycle(player.m_21120_(hand), player);
            return new InteractionResultHolder<>(InteractionResult.SUCCESS, player.m_21120_(hand));
        }
        var res = super.m_7203_(level, player, hand);
        // When level.f_46443_ is set, the parent's result is returned with no clipping and no chat
        // output.
        if(level.f_46443_) return res;

        var stack = player.m_21120_(hand);
        // The mode is read fresh from the stack on every use, so a switch made by cycle takes
        // effect on the next shot.
        var clipMode = MODE_SERIALIZER.deserialize(stack.m_41784_().m_128469_("mode"));
        Vec3 start = player.m_20299_(1.0f);
        Vec3 view = player.m_20252_(1.0f);
        Vec3 end = start.m_82549_(view.m_82490_(CLIP_RANGE));

        // Fluids are excluded in both clips, so the two results are compared under the same rule.
        var hitResult = clipMode.clipper.invoke(level, start, end, false);
        // clipActual is the reference; in PRECISE mode both calls perform the same clip.
        var precise = clipActual(level, start, end, false);

        // Compares the two hit locations; this is the number reported as "error".
        double error = hitResult.m_82450_().m_82554_(precise.m_82450_());

        player.m_213846_(Component.m_237113_("clip mode: " + clipMode));
        player.m_213846_(Component.m_237113_("hit: " + hitResult.m_6662_() + " at " + shorten(hitResult.m_82450_())));
        player.m_213846_(Component.m_237113_("precise: " + precise.m_6662_() + " at " + shorten(precise.m_82450_())));
        player.m_213846_(Component.m_237113_("error: " + error));
        player.m_213846_(Component.m_237113_("hit: " + hitResult.m_6662_() + " at " + shorten(hitResult.m_82450_())));

        return res;
    }

    /**
     * Rounds each coordinate to two decimals using the default locale, e.g. (12.3456, 64.0, -3.1)
     * becomes "(12.35, 64.00, -3.10)".
     */
    private static String shorten(Vec3 vec3){
        return String.format("(%.2f, %.2f, %.2f)", vec3.f_82479_, vec3.f_82480_, vec3.f_82481_);
    }

    /**
     * Reads the current mode, advances it one step and writes it back under the same key, then
     * tells the player the new mode through m_5661_.
     */
    public static void cycle(ItemStack stack, Player player){
        var fireMode = MODE_SERIALIZER.deserialize(stack.m_41784_().m_128469_("mode"));
        var next = fireMode.cycle();
        stack.m_41784_().m_128365_("mode", MODE_SERIALIZER.serialize(next));
        player.m_5661_(Component.m_237113_("setting fire mode at: " + next), true);
    }

    /**
     * Plain level clip against block collider shapes, counting fluids only when includeFluids is
     * true; every other mode is measured against this.
     */
    private static BlockHitResult clipActual(Level level, Vec3 start, Vec3 end, boolean includeFluids){
        ClipContext.Fluid fluid = includeFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE;
        return level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, fluid, null));
    }



    private static BlockHitResult clipActualOrCached(Level level, Vec3 start, Vec3 end, boolean includeFluids){
        return LodRaycasts.clipActualOrCached(level, start, end, includeFluids);
    }

    private static BlockHitResult clipActualOrCachedAndCorrected(Level level, Vec3 start, Vec3 end, boolean includeFluids){
        return LodRaycasts.clipActualOrCachedAndCorrected(level, start, end, 8, includeFluids);
    }

    private static BlockHitResult clipPurelyCached(Level level, Vec3 start, Vec3 end, boolean includeFluids){
        return LodRaycasts.clipPurelyCached(level, start, end, includeFluids);
    }

    private static BlockHitResult clipOnlyCachedWithShip(Level level, Vec3 start, Vec3 end, boolean includeFluids, Predicate<Ship> filter){
        return LodRaycasts.clipActualOrCachedIncludeShips(level, start, end, true, includeFluids, filter);
    }

    private static BlockHitResult clipWithCachedWithShip(Level level, Vec3 start, Vec3 end, Predicate<Ship> filter){
        return LodRaycasts.clipActualOrCachedAndCorrectedIncludeShips(level, start, end, true, false, 8, filter);
    }


    private static BlockHitResult clipWithShips(Level level, Vec3 start, Vec3 end, boolean includeFluids, Predicate<Ship> filter){
        return LodRaycasts.clipOnlyShips(level, start, end, true, filter);
    }

    /**
     * Overload used by Mode.SHIP: accepts every ship by supplying a filter that always returns
     * true.
     */
    private static BlockHitResult clipWithShips(Level level, Vec3 start, Vec3 end, boolean includeFluids){
        return clipWithShips(level, start, end, includeFluids, ship -> true);
    }



}
