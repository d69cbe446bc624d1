main:
addMapIcon "/icon0.png" 0 "新手草原：史莱姆和野狼出没的草地。"
addMapIcon "/icon1.png" 1 "幽暗森林：树妖守护的古老森林。"
selectMap
getMapIndex
setScreen
end
