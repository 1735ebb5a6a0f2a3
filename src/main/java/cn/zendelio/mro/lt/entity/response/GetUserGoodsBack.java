/*
 * Serializable response pairing a list of product types with a list of product records. It holds
 * no logic, and both lists stay null until set.
 */
package cn.zendelio.mro.lt.entity.response;

import cn.zendelio.mro.lt.entity.inner.MGoodEntity;
import cn.zendelio.mro.lt.entity.inner.MTypeEntity;

import java.io.Serializable;
import java.util.List;

public class GetUserGoodsBack implements Serializable {

    //商品类型
    private List<MTypeEntity> MTypes;

    //商品信息
    private List<MGoodEntity> MGoods;

    public List<MTypeEntity> getMTypes() {
        return MTypes;
    }

    public void setMTypes(List<MTypeEntity> MTypes) {
        this.MTypes = MTypes;
    }

    public List<MGoodEntity> getMGoods() {
        return MGoods;
    }

    public void setMGoods(List<MGoodEntity> MGoods) {
        this.MGoods = MGoods;
    }
}
