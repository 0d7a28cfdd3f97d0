// Stand-in for Minecraft 1.21.1's PlayerModel: the humanoid model plus the skin's outer layers.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;
    private final boolean slim;

    /**
     * Builds its outer-layer parts itself from box sizes, unlike Minecraft, whose constructor
     * takes a baked root ModelPart and looks each part up by name.
     */
    public PlayerModel(boolean slim) {
        super(slim);
        this.slim = slim;
        float armWidth = slim ? 3 : 4;
        float armY = slim ? 2.5F : 2.0F;
        rightSleeve = part(-armWidth + 1, -2, -2, armWidth, 12, 4, 0.25F, -5, armY, 0);
        leftSleeve = part(-1, -2, -2, armWidth, 12, 4, 0.25F, 5, armY, 0);
        rightPants = part(-2, 0, -2, 4, 12, 4, 0.25F, -1.9F, 12, 0);
        leftPants = part(-2, 0, -2, 4, 12, 4, 0.25F, 1.9F, 12, 0);
        jacket = part(-4, 0, -2, 8, 12, 4, 0.25F, 0, 0, 0);
    }

    public boolean slim() {
        return slim;
    }

    @Override
    protected Iterable<ModelPart> bodyParts() {
        List<ModelPart> parts = new ArrayList<>();
        super.bodyParts().forEach(parts::add);
        parts.addAll(List.of(leftPants, rightPants, leftSleeve, rightSleeve, jacket));
        return parts;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                         float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        jacket.copyFrom(body);
    }

    @Override
    public void setAllVisible(boolean visible) {
        super.setAllVisible(visible);
        leftSleeve.visible = visible;
        rightSleeve.visible = visible;
        leftPants.visible = visible;
        rightPants.visible = visible;
        jacket.visible = visible;
    }
}
