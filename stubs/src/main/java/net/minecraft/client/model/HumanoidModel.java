// Stand-in for Minecraft 1.21.1's HumanoidModel: head, body, arms and legs with a walking pose.
package net.minecraft.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    private static final float DEG = (float) (Math.PI / 180.0);

    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel() {
        this(false);
    }

    /** Slim models have arms 3 pixels wide instead of 4. */
    protected HumanoidModel(boolean slim) {
        head = part(-4, -8, -4, 8, 8, 8, 0.0F, 0, 0, 0);
        hat = part(-4, -8, -4, 8, 8, 8, 0.5F, 0, 0, 0);
        body = part(-4, 0, -2, 8, 12, 4, 0.0F, 0, 0, 0);
        float armWidth = slim ? 3 : 4;
        float armY = slim ? 2.5F : 2.0F;
        rightArm = part(-armWidth + 1, -2, -2, armWidth, 12, 4, 0.0F, -5, armY, 0);
        leftArm = part(-1, -2, -2, armWidth, 12, 4, 0.0F, 5, armY, 0);
        rightLeg = part(-2, 0, -2, 4, 12, 4, 0.0F, -1.9F, 12, 0);
        leftLeg = part(-2, 0, -2, 4, 12, 4, 0.0F, 1.9F, 12, 0);
    }

    protected static ModelPart part(float minX, float minY, float minZ, float sizeX, float sizeY, float sizeZ,
                                    float grow, float pivotX, float pivotY, float pivotZ) {
        ModelPart part = new ModelPart(List.of(new ModelPart.Cube(minX, minY, minZ, sizeX, sizeY, sizeZ, grow)));
        part.setPos(pivotX, pivotY, pivotZ);
        part.setInitialPose();
        return part;
    }

    protected Iterable<ModelPart> headParts() {
        return List.of(head);
    }

    protected Iterable<ModelPart> bodyParts() {
        return List.of(body, rightArm, leftArm, rightLeg, leftLeg, hat);
    }

    /**
     * Poses only the head turn, the limb swing and the arm sway on z. Unlike Minecraft's model,
     * there is no crouch, riding, arm pose, attack swing, swimming or arm bob on x.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                         float netHeadYaw, float headPitch) {
        for (ModelPart part : List.of(head, body, rightArm, leftArm, rightLeg, leftLeg)) part.resetPose();
        head.yRot = netHeadYaw * DEG;
        head.xRot = headPitch * DEG;
        // Arms and legs swing opposite each other with the walk; the arms also sway a little
        // with time so they never look frozen.
        float swing = (float) Math.cos(limbSwing * 0.6662F);
        rightArm.xRot = -swing * limbSwingAmount;
        leftArm.xRot = swing * limbSwingAmount;
        float sway = (float) Math.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
        rightArm.zRot = sway;
        leftArm.zRot = -sway;
        rightLeg.xRot = swing * 1.4F * limbSwingAmount;
        leftLeg.xRot = -swing * 1.4F * limbSwingAmount;
        hat.copyFrom(head);
    }

    public void setAllVisible(boolean visible) {
        head.visible = visible;
        hat.visible = visible;
        body.visible = visible;
        rightArm.visible = visible;
        leftArm.visible = visible;
        rightLeg.visible = visible;
        leftLeg.visible = visible;
    }

    /**
     * Ignores young. Minecraft's humanoid model scales the head and body separately for young
     * models.
     */
    @Override
    public void renderToBuffer(PoseStack stack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        for (ModelPart part : headParts()) part.render(stack, buffer, packedLight, packedOverlay, color);
        for (ModelPart part : bodyParts()) part.render(stack, buffer, packedLight, packedOverlay, color);
    }
}
