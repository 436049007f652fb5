/*
 * Re-describes a tensor descriptor after its physical layout is applied: each axis keeps its
 * place, padding is folded into the shape, and the ml and SIMD axes are remapped through the
 * original axis list. The constructor derives the ml shape once, and getMlShape returns it.
 */
package dsp.common.tensorflp;

import dsp.common.Calc;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TensorDescFlpAfterPhy extends TensorDescFlp {

  private List<Integer> mlShape;

  public TensorDescFlpAfterPhy(TensorDescFlpAfterPhy other) {
    super(other);
    mlShape = new ArrayList<>(other.mlShape);
  }

  public TensorDescFlpAfterPhy(TensorDescFlp descFlp) {
    super(descFlp);
    final List<Integer> origAxisList = descFlp.getAxisList();
    final List<Integer> origPrePad = descFlp.getPrePad();
    final List<Integer> origPostPad = descFlp.getPostPad();
    List<Integer> newAxisList = new ArrayList<>();
    List<Integer> newPrePad = new ArrayList<>();
    List<Integer> newPostPad = new ArrayList<>();
    List<Integer> newShape = new ArrayList<>();
    int newMlAxis = descFlp.getMlAxis();
    for (int idx = 0; idx < origAxisList.size(); idx++) {
      int newIdx = origAxisList.get(idx);
      // do axis
      newAxisList.add(idx);
      newPrePad.add(0);
      newPostPad.add(0);
      // An empty pad list means no padding. Otherwise the pad is read at the original axis, so a
      // size of 10 with pre 1 and post 2 becomes 13.
      int prePad = (origPrePad.size() == 0 ? 0 : origPrePad.get(newIdx));
      int postPad = (origPostPad.size() == 0 ? 0 : origPostPad.get(newIdx));
      int padding = prePad + postPad;
      newShape.add(descFlp.getShape().get(newIdx) + padding);

      if (descFlp.getMlAxis() == idx) {
        newMlAxis = origAxisList.indexOf(idx);
      }
    }

    mlShape = new ArrayList<>(newShape);
    if (descFlp.getMl().size() == 1) {
      // one to all shape
      mlShape = Calc.getConstList(newShape.size(), 1);
    } else if (descFlp.getMl().size() != Calc.vecProduct(newShape)) {
      for (int idx = 0; idx < newShape.size(); idx++) {
        if (descFlp.getFixedMlAxis() != idx) {
          // getAxisList() here still returns the list set by the superclass constructor, because
          // setAxisList runs only below. Moving the setters above this loop would change which
          // positions become 1.
          mlShape.set(this.getAxisList().indexOf(idx), 1);
        }
      }
    }

    this.setAxisList(newAxisList);
    this.setPrePad(newPrePad);
    this.setPostPad(newPostPad);
    this.setShape(newShape);
    this.setMlAxis(newMlAxis);

    this.setSimdAxis(origAxisList.indexOf(descFlp.getSimdAxis()));
  }

  @Override
  @NotNull
  public List<Integer> getMlShape() {
    return mlShape;
  }
}
