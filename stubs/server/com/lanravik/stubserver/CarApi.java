// Stand-in for the app's back end: the car catalogue (brand → factory and series → model, from
// stubs/data/catalogue.json, with brand icons served from the placeholder picture) and the user's
// car (model, plate, purchase and insurance dates, price).
package com.lanravik.stubserver;

import com.lanravik.stubserver.Http.Reply;
import com.lanravik.stubserver.Http.Request;
import com.lanravik.stubserver.Store.Brand;
import com.lanravik.stubserver.Store.Car;
import com.lanravik.stubserver.Store.Model;
import com.lanravik.stubserver.Store.Series;
import com.lanravik.stubserver.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CarApi {
    private final StubServer server;
    private final Store store;

    CarApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        String t = StubServer.TSI;
        server.on(t, "api/car/getCarInfoList", this::getCarInfoList);
        server.on(t, "api/car/getCarTypeList", this::getCarTypeList);
        server.on(t, "api/car/getCarNameList", this::getCarNameList);
        server.on(t, "api/car/getCarIcon", this::getCarIcon);
        server.on(t, "api/userCarInfo/getUserCarInfo", this::getUserCarInfo);
        server.on(t, "api/userCarInfo/updateUserCarInfo", this::updateUserCarInfo);
    }

    static String iconUrl(Request r, Brand b) {
        return r.origin() + StubServer.FILES + "icons/brand/" + b.index + ".png";
    }

    /** One row per brand: brand, its main factory, its icon. */
    private Reply getCarInfoList(Request r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Brand b : store.brands) {
            list.add(Http.map("carBrand", b.name, "carFactory", b.mainFactory, "icon", iconUrl(r, b)));
        }
        return Http.ok(list);
    }

    /** The brand's series grouped by factory: {factory: [{hierarchy, cartype, num}]}. */
    private Reply getCarTypeList(Request r) {
        Map<String, List<Map<String, Object>>> byFactory = new LinkedHashMap<String, List<Map<String, Object>>>();
        Brand b = store.brand(r.paramOrEmpty("carBrand"));
        if (b != null) {
            for (Series s : b.series) {
                List<Map<String, Object>> rows = byFactory.get(s.factory);
                if (rows == null) {
                    rows = new ArrayList<Map<String, Object>>();
                    byFactory.put(s.factory, rows);
                }
                rows.add(Http.map("hierarchy", s.id, "cartype", s.name, "num", s.models.size()));
            }
        }
        return Http.ok(byFactory);
    }

    /** The series' models: [{carId, carName}]. */
    private Reply getCarNameList(Request r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Series s = store.seriesById.get(r.paramOrEmpty("hierarchy"));
        if (s != null) {
            for (Model m : s.models) {
                list.add(Http.map("carId", m.id, "carName", m.name));
            }
        }
        return Http.ok(list);
    }

    /** {"res":…, "icon": url}: the icon sits at the top level. */
    private Reply getCarIcon(Request r) {
        Brand b = store.brand(r.paramOrEmpty("brand"));
        if (b == null) {
            return Http.fail("9054", "没有该品牌");
        }
        Map<String, Object> m = Http.envelope("0", "成功");
        m.put("icon", iconUrl(r, b));
        return Http.Reply.json(m);
    }

    private User carUser(Request r) {
        return store.user(r.any("userId", "userID"));
    }

    private Reply getUserCarInfo(Request r) {
        User u = carUser(r);
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        return Http.ok(carData(r, u.car));
    }

    /** Sets the fields sent; a new model id without a type text takes the catalogue's. */
    private Reply updateUserCarInfo(Request r) {
        User u = carUser(r);
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        Car car = u.car;
        String carId = r.param("carId");
        if (carId != null && !carId.isEmpty() && !carId.equals(car.carId)) {
            if (!store.modelsById.containsKey(carId)) {
                return Http.fail("9054", "没有该车型");
            }
            store.setCarModel(car, carId);
        }
        if (r.param("carType") != null && !r.paramOrEmpty("carType").trim().isEmpty()) {
            car.carType = r.paramOrEmpty("carType");
        }
        if (r.param("carNumber") != null) {
            car.carNumber = r.paramOrEmpty("carNumber");
        }
        if (r.param("purchaseTime") != null) {
            car.purchaseTime = r.paramOrEmpty("purchaseTime");
        }
        if (r.param("insureTime") != null) {
            car.insureTime = r.paramOrEmpty("insureTime");
        }
        if (r.param("carPrice") != null) {
            car.carPrice = r.paramOrEmpty("carPrice");
        }
        return Http.ok();
    }

    /** The car as CarData.CarInfo and CarInfoBean read it. */
    private Map<String, Object> carData(Request r, Car car) {
        Model m = store.modelsById.get(car.carId);
        Brand b = m == null ? null : m.series.brand;
        return Http.map(
                "carId", car.carId,
                "brand", b == null ? "" : b.name,
                "carName", m == null ? "" : m.name,
                "carNumber", car.carNumber,
                "carType", car.carType,
                "purchaseTime", car.purchaseTime,
                "insureTime", car.insureTime,
                "carImgUrl", b == null ? "" : iconUrl(r, b),
                "carPrice", car.carPrice);
    }
}
