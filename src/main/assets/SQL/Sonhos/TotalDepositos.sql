SELECT ifnull(sum(valor), 0) FROM sonhos_dep WHERE id_sonho = :id_sonho {params}
