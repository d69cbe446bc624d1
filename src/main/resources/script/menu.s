init:
setMenuNum 5
setState 1
end
main:
getSelect
if 0 slots
getSelect
if 1 help
getSelect
if 2 about
getSelect
if 3 site
setState 5
end
slots:
setState 3
end
help:
setText "方向键或2、4、6、8走动，5或确认键攻击，连按可连击，1键施法。打倒怪物获得经验和物品，走过物品即可拾取。右软键返回。"
end
about:
setText "一款手机动作角色扮演游戏。击败每张地图的怪物，就能前往新的地图。右软键返回。"
end
site:
setState 7
end
newGame:
clearMenu
end
